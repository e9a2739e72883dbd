package app.network.api;

import kotlin.coroutines.Continuation;

import retrofit2.Call;
import retrofit2.w.f_2;
import retrofit2.w.t;

public interface RateApi {
    /**
     * Shares its endpoint and query keys p, f, t, s with getGraphRatesSuspend. Change both
     * together.
     */
    @f_2("graphrate.php")
    Call<String> getGraphRates(@t("p") int period,
                                   @t("f") String from,
                                   @t("t") String to,
                                   @t("s") int size
    );

    /**
     * This endpoint uses the keys "from" and "to", unlike the "f" and "t" used for graph rates.
     */
    @f_2("current.php")
    Call<String> getCurrentRate(@t("from") String from,
                                    @t("to") String to
    );


    /**
     * This is the Kotlin suspend form. The Continuation must stay the last parameter, and the
     * Object return carries either the result or the suspension marker.
     */
    @f_2("graphrate.php")
    Object getGraphRatesSuspend(@t("p") int period,
                                       @t("f") String from,
                                       @t("t") String to,
                                       @t("s") int size,
                                       Continuation<? super String> continuation
    );

    @f_2("current.php")
    Object getCurrentRateSuspend(@t("from") String from,
                                        @t("to") String to,
                                        Continuation<? super String> continuation
    );
}
