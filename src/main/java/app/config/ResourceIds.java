package app.config;

public final class ResourceIds {

	/**
	 * Each constant's name is its value written in hexadecimal. For example, 0x7F0A00AB is
	 * 0x7F0A0000 + 0xAB, which is 2131361792 + 171 = 2131361963. All values share the high part
	 * 0x7F0A and differ only in the low 16 bits. When adding or changing an entry, keep the name
	 * and value in step. Lookups by name would silently get a different value if they drift apart.
	 */
	public static final int ID_7F0A00AB = 2131361963;

	public static final int ID_7F0A021F = 2131362335;

	public static final int ID_7F0A02DD = 2131362525;

	public static final int ID_7F0A00AC = 2131361964;

	public static final int ID_7F0A0236 = 2131362358;

	public static final int ID_7F0A02DF = 2131362527;

	public static final int ID_7F0A00AE = 2131361966;

	public static final int ID_7F0A0239 = 2131362361;

	public static final int ID_7F0A02E1 = 2131362529;

	public static final int ID_7F0A00AF = 2131361967;

	public static final int ID_7F0A023A = 2131362362;

	public static final int ID_7F0A02E3 = 2131362531;

	public static final int ID_7F0A00B0 = 2131361968;

	public static final int ID_7F0A024C = 2131362380;

	public static final int ID_7F0A02E4 = 2131362532;

	public static final int ID_7F0A00B3 = 2131361971;

	public static final int ID_7F0A0262 = 2131362402;

	public static final int ID_7F0A02E6 = 2131362534;

	public static final int ID_7F0A00B6 = 2131361974;

	public static final int ID_7F0A0280 = 2131362432;

	public static final int ID_7F0A02E8 = 2131362536;

	public static final int ID_7F0A00C1 = 2131361985;

	public static final int ID_7F0A0290 = 2131362448;

	public static final int ID_7F0A02F9 = 2131362553;

	public static final int ID_7F0A00C2 = 2131361986;

	public static final int ID_7F0A0291 = 2131362449;

	public static final int ID_7F0A02FB = 2131362555;

	public static final int ID_7F0A00C3 = 2131361987;

	public static final int ID_7F0A02A0 = 2131362464;

	public static final int ID_7F0A02FE = 2131362558;

	public static final int ID_7F0A00D7 = 2131362007;

	public static final int ID_7F0A02A6 = 2131362470;

	public static final int ID_7F0A0303 = 2131362563;

	public static final int ID_7F0A00D8 = 2131362008;

	public static final int ID_7F0A02A7 = 2131362471;

	public static final int ID_7F0A00D9 = 2131362009;

	public static final int ID_7F0A02A9 = 2131362473;

	public static final int ID_7F0A00F3 = 2131362035;

	public static final int ID_7F0A02AC = 2131362476;

	public static final int ID_7F0A00F4 = 2131362036;

	public static final int ID_7F0A02AD = 2131362477;

	public static final int ID_7F0A00F5 = 2131362037;

	public static final int ID_7F0A02AE = 2131362478;

	public static final int ID_7F0A0106 = 2131362054;

	public static final int ID_7F0A02AF = 2131362479;

	public static final int ID_7F0A0107 = 2131362055;

	public static final int ID_7F0A02B0 = 2131362480;

	public static final int ID_7F0A0108 = 2131362056;

	public static final int ID_7F0A02B1 = 2131362481;

	public static final int ID_7F0A010A = 2131362058;

	public static final int ID_7F0A02B2 = 2131362482;

	public static final int ID_7F0A014A = 2131362122;

	public static final int ID_7F0A02B3 = 2131362483;

	public static final int ID_7F0A014E = 2131362126;

	public static final int ID_7F0A02B4 = 2131362484;

	public static final int ID_7F0A014F = 2131362127;

	public static final int ID_7F0A02B5 = 2131362485;

	public static final int ID_7F0A0150 = 2131362128;

	public static final int ID_7F0A02B6 = 2131362486;

	public static final int ID_7F0A0151 = 2131362129;

	public static final int ID_7F0A02B7 = 2131362487;

	public static final int ID_7F0A0152 = 2131362130;

	public static final int ID_7F0A02B8 = 2131362488;

	public static final int ID_7F0A0073 = 2131361907;

	public static final int ID_7F0A0153 = 2131362131;

	public static final int ID_7F0A02B9 = 2131362489;

	public static final int ID_7F0A008F = 2131361935;

	public static final int ID_7F0A0154 = 2131362132;

	public static final int ID_7F0A02BB = 2131362491;

	public static final int ID_7F0A0090 = 2131361936;

	public static final int ID_7F0A0155 = 2131362133;

	public static final int ID_7F0A02BC = 2131362492;

	public static final int ID_7F0A0093 = 2131361939;

	public static final int ID_7F0A0159 = 2131362137;

	public static final int ID_7F0A02BD = 2131362493;

	public static final int ID_7F0A0094 = 2131361940;

	public static final int ID_7F0A015E = 2131362142;

	public static final int ID_7F0A02BF = 2131362495;

	public static final int ID_7F0A0095 = 2131361941;

	public static final int ID_7F0A015F = 2131362143;

	public static final int ID_7F0A02C0 = 2131362496;

	public static final int ID_7F0A0096 = 2131361942;

	public static final int ID_7F0A0164 = 2131362148;

	public static final int ID_7F0A02C1 = 2131362497;

	public static final int ID_7F0A0097 = 2131361943;

	public static final int ID_7F0A0165 = 2131362149;

	public static final int ID_7F0A02C3 = 2131362499;

	public static final int ID_7F0A0098 = 2131361944;

	public static final int ID_7F0A017A = 2131362170;

	public static final int ID_7F0A02C5 = 2131362501;

	public static final int ID_7F0A0099 = 2131361945;

	public static final int ID_7F0A017C = 2131362172;

	public static final int ID_7F0A02C6 = 2131362502;

	public static final int ID_7F0A009A = 2131361946;

	public static final int ID_7F0A0184 = 2131362180;

	public static final int ID_7F0A02C7 = 2131362503;

	public static final int ID_7F0A009B = 2131361947;

	public static final int ID_7F0A0185 = 2131362181;

	public static final int ID_7F0A02C9 = 2131362505;

	public static final int ID_7F0A009C = 2131361948;

	public static final int ID_7F0A0201 = 2131362305;

	public static final int ID_7F0A02CA = 2131362506;

	public static final int ID_7F0A009D = 2131361949;

	public static final int ID_7F0A0202 = 2131362306;

	public static final int ID_7F0A02CB = 2131362507;

	public static final int ID_7F0A009E = 2131361950;

	public static final int ID_7F0A0203 = 2131362307;

	public static final int ID_7F0A02CC = 2131362508;

	public static final int ID_7F0A009F = 2131361951;

	public static final int ID_7F0A0205 = 2131362309;

	public static final int ID_7F0A02CD = 2131362509;

	public static final int ID_7F0A00A0 = 2131361952;

	public static final int ID_7F0A0206 = 2131362310;

	public static final int ID_7F0A02CE = 2131362510;

	public static final int ID_7F0A00A1 = 2131361953;

	public static final int ID_7F0A0207 = 2131362311;

	public static final int ID_7F0A02D1 = 2131362513;

	public static final int ID_7F0A00A2 = 2131361954;

	public static final int ID_7F0A0208 = 2131362312;

	public static final int ID_7F0A02D2 = 2131362514;

	public static final int ID_7F0A00A3 = 2131361955;

	public static final int ID_7F0A0210 = 2131362320;

	public static final int ID_7F0A02D5 = 2131362517;

	public static final int ID_7F0A00A4 = 2131361956;

	public static final int ID_7F0A0217 = 2131362327;

	public static final int ID_7F0A02D6 = 2131362518;

	public static final int ID_7F0A00A5 = 2131361957;

	public static final int ID_7F0A0218 = 2131362328;

	public static final int ID_7F0A02D7 = 2131362519;

	public static final int ID_7F0A00A6 = 2131361958;

	public static final int ID_7F0A021B = 2131362331;

	public static final int ID_7F0A02D8 = 2131362520;

	public static final int ID_7F0A00A7 = 2131361959;

	public static final int ID_7F0A021C = 2131362332;

	public static final int ID_7F0A02D9 = 2131362521;

	public static final int ID_7F0A00A9 = 2131361961;

	public static final int ID_7F0A021D = 2131362333;

	public static final int ID_7F0A02DA = 2131362522;

	public static final int ID_7F0A00AA = 2131361962;

	public static final int ID_7F0A021E = 2131362334;

	public static final int ID_7F0A02DB = 2131362523;

}
