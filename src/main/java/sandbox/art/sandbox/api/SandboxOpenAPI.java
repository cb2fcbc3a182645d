package sandbox.art.sandbox.api;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.api.models.AuthTokenModel;

/**
 * The backend calls made without an account. Paths are relative to the base URL (see
 * SandboxClient.getBaseUrl); the scalar values of multipart calls go in the query.
 */
public interface SandboxOpenAPI {

    /** A new anonymous account's bearer token. */
    @GET("token")
    Call<AuthTokenModel> requestAuthToken();

    @Multipart
    @POST("reports")
    Single<AcknowledgedModel> submitReport(@Query("platform") String platform, @Query("subject") String subject,
                                           @Query("details") String details, @Part("data") RequestBody data);
}
