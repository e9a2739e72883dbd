/*
 * Collects int resource ids as public static constants, so other classes can look views up or
 * compare clicked ids through one table. The first block holds bare literal ints. The second block
 * gives readable names, each set to an R.id field. Often several names share one field, so code
 * written with either naming reaches the same view. Every field is a static final int, so nothing
 * here changes at run time.
 */
package app.config;

import currency.currencyconverter.currencyexchangeapp.R;

public final class ResourceIds {

	/**
	 * These are bare literals, not references to R, so they keep their written values if the
	 * generated resource table is rebuilt with other ids. As compile-time constants they are
	 * copied into each class that reads them.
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

	/**
	 * The literal block is not in numeric order, so look a value up by name rather than by
	 * scanning.
	 */
	public static final int ID_7F0A02DB = 2131362523;

	/*
	 * Named ids the code looks views up by. Each is the R.id of that view in the app's layouts; names
	 * that stand for the same view in the two UIs share one R.id.
	 */

	// activity_main and fragment_home (layout_base_header, layout_keyboard_num)
	public static final int baseFlagImage = R.id.base_flag;
	/**
	 * This pair names one view: baseFlagImage and imgMainBaseFlag hold the same value, so a check
	 * such as id == baseFlagImage also matches a view found through imgMainBaseFlag. The same
	 * holds for each following pair.
	 */
	public static final int imgMainBaseFlag = R.id.base_flag;
	public static final int baseNameText = R.id.base_name;
	public static final int textBaseName = R.id.base_name;
	public static final int baseUnitText = R.id.base_unit;
	public static final int textBaseUnit = R.id.base_unit;
	public static final int baseSelector = R.id.view_select_base;
	public static final int viewSelectBase = R.id.view_select_base;
	public static final int calculatorButton = R.id.img_calculator_select;
	public static final int imgCalculatorSelect = R.id.img_calculator_select;
	public static final int currentNumberInput = R.id.ed_current_number;
	public static final int edCurrentNumber = R.id.ed_current_number;
	/**
	 * keypadLayout and constraintCalculator both name keypad_layout, so showing or hiding through
	 * either name acts on the same view.
	 */
	public static final int keypadLayout = R.id.keypad_layout;
	public static final int constraintCalculator = R.id.keypad_layout;
	public static final int roundAds = R.id.round_ads;
	/**
	 * adsLoad and ads_load are one id under two spellings.
	 */
	public static final int adsLoad = R.id.ads_load;
	public static final int ads_load = R.id.ads_load;
	/**
	 * key0 to key9 and RES_ID_KEY_0 to RES_ID_KEY_9 name the same ten keys. A switch on a clicked
	 * id may use only one name per key, because two case labels with equal values do not compile.
	 */
	public static final int key0 = R.id.key_0;
	public static final int key1 = R.id.key_1;
	public static final int key2 = R.id.key_2;
	public static final int key3 = R.id.key_3;
	public static final int key4 = R.id.key_4;
	public static final int key5 = R.id.key_5;
	public static final int key6 = R.id.key_6;
	public static final int key7 = R.id.key_7;
	public static final int key8 = R.id.key_8;
	public static final int key9 = R.id.key_9;
	public static final int keyDot = R.id.key_dot;
	public static final int keyDelete = R.id.key_delete;
	/**
	 * closeKeypadButton and RES_ID_KEY_INFO both resolve to key_info, so a tap on that key matches
	 * a comparison against either name.
	 */
	public static final int closeKeypadButton = R.id.key_info;
	public static final int RES_ID_KEY_0 = R.id.key_0;
	public static final int RES_ID_KEY_1 = R.id.key_1;
	public static final int RES_ID_KEY_2 = R.id.key_2;
	public static final int RES_ID_KEY_3 = R.id.key_3;
	public static final int RES_ID_KEY_4 = R.id.key_4;
	public static final int RES_ID_KEY_5 = R.id.key_5;
	public static final int RES_ID_KEY_6 = R.id.key_6;
	public static final int RES_ID_KEY_7 = R.id.key_7;
	public static final int RES_ID_KEY_8 = R.id.key_8;
	public static final int RES_ID_KEY_9 = R.id.key_9;
	public static final int RES_ID_KEY_DOT = R.id.key_dot;
	public static final int RES_ID_KEY_DELETE = R.id.key_delete;
	public static final int RES_ID_KEY_INFO = R.id.key_info;
	/**
	 * The keys with three to six zeros have only these RES_ID_ names.
	 */
	public static final int RES_ID_KEY_000 = R.id.key_000;
	public static final int RES_ID_KEY_0000 = R.id.key_0000;
	public static final int RES_ID_KEY_00000 = R.id.key_00000;
	public static final int RES_ID_KEY_000000 = R.id.key_000000;

	// activity_cacurator and fragment_cacurator (layout_calculator_keys). CalculatorEngine switches on R.id.btn_0..btn_9

	// and R.id.btn_decimal. keypadButton1..11 follow CalculatorActivity's digit array (dot, then 0..9).
	public static final int btnPlus = R.id.btn_plus;
	/**
	 * Each operator here has two names with equal values, for example btnPlus and addButton, so
	 * code may compare against either one.
	 */
	public static final int addButton = R.id.btn_plus;
	public static final int btnMinus = R.id.btn_minus;
	public static final int minusButton = R.id.btn_minus;
	public static final int btnMultiply = R.id.btn_multiply;
	public static final int multiplyButton = R.id.btn_multiply;
	public static final int btnDivide = R.id.btn_divide;
	public static final int divideButton = R.id.btn_divide;
	public static final int btnPercent = R.id.btn_percent;
	public static final int percentButton = R.id.btn_percent;
	public static final int btnClear = R.id.btn_clear;
	public static final int clearButton = R.id.btn_clear;
	public static final int btnOk = R.id.btn_ok;
	public static final int okButton = R.id.btn_ok;
	public static final int btnEquals = R.id.btn_equals;
	public static final int equalsButton = R.id.btn_equals;
	public static final int btnDot = R.id.btn_decimal;
	/**
	 * keypadButton1 to keypadButton11 are offset from the digits by one. keypadButton1 is the
	 * decimal key, and keypadButtonN for N from 2 to 11 is digit N−2, so keypadButton5 is btn_3
	 * and keypadButton11 is btn_9.
	 */
	public static final int keypadButton1 = R.id.btn_decimal;
	public static final int btnDigit0 = R.id.btn_0;
	public static final int keypadButton2 = R.id.btn_0;
	public static final int btnDigit1 = R.id.btn_1;
	public static final int keypadButton3 = R.id.btn_1;
	public static final int btnDigit2 = R.id.btn_2;
	public static final int keypadButton4 = R.id.btn_2;
	public static final int btnDigit3 = R.id.btn_3;
	public static final int keypadButton5 = R.id.btn_3;
	public static final int btnDigit4 = R.id.btn_4;
	public static final int keypadButton6 = R.id.btn_4;
	public static final int btnDigit5 = R.id.btn_5;
	public static final int keypadButton7 = R.id.btn_5;
	public static final int btnDigit6 = R.id.btn_6;
	public static final int keypadButton8 = R.id.btn_6;
	public static final int btnDigit7 = R.id.btn_7;
	public static final int keypadButton9 = R.id.btn_7;
	public static final int btnDigit8 = R.id.btn_8;
	public static final int keypadButton10 = R.id.btn_8;
	public static final int btnDigit9 = R.id.btn_9;
	public static final int keypadButton11 = R.id.btn_9;
	/**
	 * textView4 and result each have a single name.
	 */
	public static final int textView4 = R.id.textView4;
	public static final int result = R.id.result;
	/**
	 * removeAdsLayout holds the same value as layoutRemoveAds below, so both find
	 * layout_remove_ads in whichever layout is inflated.
	 */
	public static final int removeAdsLayout = R.id.layout_remove_ads;

	// fragment_cacurator2
	public static final int layoutRemoveAds = R.id.layout_remove_ads;
	/**
	 * textResult and imageApply each have a single name.
	 */
	public static final int textResult = R.id.text_result;
	public static final int imageApply = R.id.image_apply;

	// fragment_main
	public static final int imgSetting = R.id.iv_setting;
	public static final int tvF5 = R.id.tv_f5;
	public static final int btnBuy = R.id.btn_buy;
	/**
	 * rvCurrencies is rv_currency, a different id from rv_currency_list used by the selection
	 * screens.
	 */
	public static final int rvCurrencies = R.id.rv_currency;
	public static final int tvUpdated = R.id.tv_updated;
	public static final int imgRemoveAds = R.id.img_remove_ads;
	public static final int itemIntro = R.id.item_intro;

	// dialog_iap_new (btn_buy also in fragment_remove_ads)
	public static final int ivClose = R.id.iv_close;
	public static final int tvPrice = R.id.tv_price;
	public static final int tvPriceOld = R.id.tv_price_old;

	// fragment_remove_ads, fragment_policy_iap
	public static final int imgBack = R.id.back_button;
	/**
	 * tvConversionTo and tvCurrentIap each have one name.
	 */
	public static final int tvConversionTo = R.id.tv_conversion_to;
	public static final int tvCurrentIap = R.id.tv_current_iap;

	// fragment_chart (ChartFragment and CurrencyChartFragment names)
	public static final int image_currency = R.id.image_currency;
	/**
	 * The fragment_chart ids come in pairs, one snake_case and one camelCase, with equal values,
	 * so image_currency and targetFlagImage both find the flag image.
	 */
	public static final int targetFlagImage = R.id.image_currency;
	public static final int text_unit = R.id.text_unit;
	public static final int targetUnitText = R.id.text_unit;
	public static final int text_name = R.id.text_name;
	public static final int targetNameText = R.id.text_name;
	public static final int text_rate = R.id.text_rate;
	public static final int rateText = R.id.text_rate;
	public static final int text_value = R.id.text_value;
	public static final int targetValueText = R.id.text_value;
	public static final int text_pair = R.id.text_pair;
	public static final int pairText = R.id.text_pair;
	public static final int recycler_time_select = R.id.recycler_time_select;
	public static final int timeSelectList = R.id.recycler_time_select;
	/**
	 * back_button is shared by imgBack, chart_back, backButton, btn_back and imageBack. The id
	 * alone therefore cannot tell which screen's back button was tapped.
	 */
	public static final int chart_back = R.id.back_button;
	public static final int backButton = R.id.back_button;
	/**
	 * chart_refresh and chart_convert each have one snake_case and one camelCase name.
	 */
	public static final int chart_refresh = R.id.chart_refresh;
	public static final int refreshButton = R.id.chart_refresh;
	public static final int chart_convert = R.id.chart_convert;
	public static final int convertButton = R.id.chart_convert;

	// fragment_select_base and fragment_select_list
	public static final int btn_back = R.id.back_button;
	/**
	 * searchEditText and edt_search are the same id, as are the two names for rv_currency_list and
	 * for btn_remove_ads2 below.
	 */
	public static final int searchEditText = R.id.edt_search;
	public static final int edt_search = R.id.edt_search;
	public static final int currencyRecyclerView = R.id.rv_currency_list;
	public static final int rv_currency_list = R.id.rv_currency_list;
	public static final int removeAdsButton = R.id.btn_remove_ads2;
	public static final int btn_remove_ads2 = R.id.btn_remove_ads2;
	/**
	 * From removeAdsContainer to intro_star, each id has a single name.
	 */
	public static final int removeAdsContainer = R.id.remove_ads_container;
	public static final int tv_ok_list = R.id.tv_ok_list;
	public static final int layout_ads_frame = R.id.layout_ads_frame;
	public static final int layout_ads_list = R.id.layout_ads_list;
	public static final int intro_star = R.id.intro_star;

	// fragment_setting (same ids as activity_setting: layout_setting_rows, layout_setting_pickers)
	public static final int imageBack = R.id.back_button;
	public static final int layoutPremium = R.id.layout_premium;
	public static final int textUpgradeBanner = R.id.text_upgrade_banner;
	public static final int switchNotification = R.id.switch_button;
	public static final int textNotificationState = R.id.tv_on_off;
	/**
	 * The two picker lists map to the rvDecimals and rvThemes ids, even though the names here say
	 * Number and Theme.
	 */
	public static final int recyclerNumber = R.id.rvDecimals;
	public static final int recyclerTheme = R.id.rvThemes;
	public static final int textNumberValue = R.id.tv_decimal_places;
	public static final int textThemeValue = R.id.tv_theme;
	public static final int textVersion = R.id.tv_version_code;
	public static final int textPrivacyPolicy = R.id.tv_privacy_policy;
	public static final int textCheckUpdate = R.id.tv_check_new_version;
	public static final int textSelectList = R.id.tv_make_list;
	public static final int textRateUs = R.id.tv_rate_now;
	/**
	 * The panel, main and animator names map to six distinct ids: cl_number_panel, cl_main_number
	 * and cl_number for the number picker, and the three cl_theme ids for the theme picker.
	 */
	public static final int layoutNumber = R.id.cl_number_panel;
	public static final int layoutTheme = R.id.cl_theme_panel;
	public static final int layoutNumberPicker = R.id.cl_main_number;
	public static final int layoutThemePicker = R.id.cl_main_theme;
	public static final int constraintAnimatorNumber = R.id.cl_number;
	public static final int constraintAnimatorTheme = R.id.cl_theme;
	/**
	 * Each picker has its own cancel button id.
	 */
	public static final int buttonCancelNumber = R.id.btn_number_cancel;
	public static final int buttonCancelTheme = R.id.btn_theme_cancel;

	// fragment_splat
	public static final int colorLayout = R.id.color_layout;
	/**
	 * Each splash view id has one name.
	 */
	public static final int continueLayout = R.id.continue_layout;
	public static final int iapLayout = R.id.iap_layout;
	public static final int loadingLayout = R.id.loading_layout;
	public static final int purchaseText = R.id.purchase_text;

	// dialog_update_rate
	public static final int imgUpdateRate = R.id.img_content;
	/**
	 * img_content has four names and tv_title has four names. Any of the four finds the same view
	 * in dialog_update_rate.
	 */
	public static final int dialog_image = R.id.img_content;
	public static final int dialogImage = R.id.img_content;
	public static final int imageDialog = R.id.img_content;
	public static final int tvUpdateRate = R.id.tv_title;
	public static final int dialog_message = R.id.tv_title;
	public static final int dialogText = R.id.tv_title;
	public static final int textDialogMessage = R.id.tv_title;

	// dialog_rate_app_main
	public static final int RES_ID_MESSAGE_TEXT = R.id.txtcontent;
	/**
	 * The rate dialog ids exist only under RES_ID_ names.
	 */
	public static final int RES_ID_CLOSE_ICON = R.id.imgClose;
	public static final int RES_ID_CANCEL_BUTTON = R.id.btnCancel;
	public static final int RES_ID_RATE_BUTTON = R.id.btnRateNow;
	public static final int RES_ID_RATING_BAR = R.id.ratingbar;
	public static final int RES_ID_FEEDBACK_INPUT = R.id.edResponse;

	// dialog_feedback_iap_op2 (FeedbackRadioListener compares with R.id.rbFeedback1..4)
	public static final int btnSubmit2 = R.id.btn_submit2;
	/**
	 * btnSubmit2, ivCancel5, edtOther and rgFeedback each have one name.
	 */
	public static final int ivCancel5 = R.id.iv_cancel5;
	public static final int edtOther = R.id.edt_other;
	public static final int rgFeedback = R.id.rg_feedback;
	/**
	 * rbFeedback1 to rbFeedback4 equal R.id.rbFeedback1 to R.id.rbFeedback4 exactly, so comparing
	 * a checked radio id with either gives the same result.
	 */
	public static final int rbFeedback1 = R.id.rbFeedback1;
	public static final int rbFeedback2 = R.id.rbFeedback2;
	public static final int rbFeedback3 = R.id.rbFeedback3;
	public static final int rbFeedback4 = R.id.rbFeedback4;

	// item_currency
	public static final int currencyImage = R.id.currency_image;
	/**
	 * Each item_currency view id has a single name.
	 */
	public static final int currencyUnit = R.id.currency_unit;
	public static final int currencyName = R.id.currency_name;
	public static final int currencyValue = R.id.currency_value;
	public static final int currencyLoading = R.id.currency_loading;

	// item_search and item_select_base
	public static final int imgFlag = R.id.item_flag;
	/**
	 * item_flag, item_star, item_unit and item_name each have an img/tv name and an image/text
	 * name with equal values.
	 */
	public static final int imageFlag = R.id.item_flag;
	public static final int imgStar = R.id.item_star;
	public static final int imageStar = R.id.item_star;
	public static final int tvUnit = R.id.item_unit;
	public static final int textUnit = R.id.item_unit;
	public static final int tvName = R.id.item_name;
	public static final int textName = R.id.item_name;
	/**
	 * viewRecently and layoutCurrency each have one name.
	 */
	public static final int viewRecently = R.id.view_recently;
	public static final int layoutCurrency = R.id.layout_currency;

	// item_text, item_select_number, item_select_time_chart
	public static final int tvTextName = R.id.text_header;
	/**
	 * tvTextName and textHeader both resolve to text_header.
	 */
	public static final int textHeader = R.id.text_header;
	/**
	 * radioSelected, textNumber, tvTime and tvTimeSelected each have a single name.
	 */
	public static final int radioSelected = R.id.radio_selected;
	public static final int textNumber = R.id.text_number;
	public static final int tvTime = R.id.tv_time;
	public static final int tvTimeSelected = R.id.tv_time_selected;

}
