/*
 * Declares Retrofit calls to two endpoints, relative to the client's base URL. Each endpoint has a
 * blocking Call form and a Kotlin suspend form taking the same query parameters. Every body comes
 * back as a String, so the Retrofit instance needs a converter that yields String.
 */
package app.network.api;

import kotlin.coroutines.Continuation;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RateApi {
    @GET("graphrate.php")
    Call<String> getGraphRates(@Query("p") int period,
                                   @Query("f") String from,
                                   @Query("t") String to,
                                   @Query("s") int size
    );

    @GET("current.php")
    Call<String> getCurrentRate(@Query("from") String from,
                                    @Query("to") String to
    );


    /**
     * The trailing Continuation makes Retrofit treat this as a suspend function. The Object
     * returned is either the result or the coroutine-suspended marker.
     */
    @GET("graphrate.php")
    Object getGraphRatesSuspend(@Query("p") int period,
                                       @Query("f") String from,
                                       @Query("t") String to,
                                       @Query("s") int size,
                                       Continuation<? super String> continuation
    );

    @GET("current.php")
    Object getCurrentRateSuspend(@Query("from") String from,
                                        @Query("to") String to,
                                        Continuation<? super String> continuation
    );
}
