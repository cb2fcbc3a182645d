/*
 * Declares each authenticated backend call as a Retrofit method: the annotation gives the HTTP
 * verb and path, @Field values make a form body, @Part values a multipart body, and @Query values
 * go in the URL. Methods returning Call run only when the caller executes or enqueues them; those
 * returning Single run when subscribed, which relies on an RxJava call adapter on the Retrofit
 * instance. Several names are overloaded, and Java picks the overload from the argument list,
 * which changes the path used.
 */
package sandbox.art.sandbox.api;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import sandbox.art.sandbox.api.models.AccountModel;
import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.api.models.AuthTokenModel;
import sandbox.art.sandbox.api.models.BoardLinkModel;
import sandbox.art.sandbox.api.models.BoardModel;
import sandbox.art.sandbox.api.models.BoardsLiteResponseModel;
import sandbox.art.sandbox.api.models.BoardsQueryLiteResponseModel;
import sandbox.art.sandbox.api.models.CollectionModel;
import sandbox.art.sandbox.api.models.CollectionTemplateModel;
import sandbox.art.sandbox.api.models.ColoringPresetsModel;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.api.models.HintsModel;
import sandbox.art.sandbox.api.models.PresetModel;
import sandbox.art.sandbox.api.models.StateTransferModel;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.api.models.SuggestedModel;
import sandbox.art.sandbox.api.models.UIEffectModel;
import sandbox.art.sandbox.repositories.entities.Account;

/**
 * The backend calls made for an account, with its bearer token. Paths are relative to the base
 * URL (see SandboxClient.getBaseUrl); lists of ids or tags go comma-separated; the two file
 * getters take the absolute URLs that earlier answers gave.
 */
public interface SandboxRestrictedAPI {

    // account, auth and device

    @GET("account")
    Call<AccountModel> getAccount();

    /**
     * Sends only the username as a form field of a PUT.
     */
    @FormUrlEncoded
    @PUT("account")
    Single<AccountModel> putAccount(@Field("username") String username);

    /** Signs in, or registers the login on this account when it is new. */
    @FormUrlEncoded
    @POST("account/login")
    Single<AuthTokenModel> login(@Field("login") String login, @Field("password") String password,
                                 @Field("flag") boolean flag);

    /**
     * The form field is named "new"; the parameter is called newPassword only because new is a
     * Java keyword.
     */
    @FormUrlEncoded
    @POST("account/password")
    Single<AcknowledgedModel> changePassword(@Field("current") String current, @Field("new") String newPassword);

    @FormUrlEncoded
    @POST("account/recover")
    Single<AcknowledgedModel> recoverPassword(@Field("email") String email);

    @DELETE("account")
    Single<AcknowledgedModel> deleteAccount();

    @DELETE("account/analytics")
    Single<AcknowledgedModel> deleteAnalytics();

    /**
     * Returns a Call, so it can be executed synchronously on a background thread, unlike the
     * Single methods.
     */
    @FormUrlEncoded
    @PUT("account/push-token")
    Call<AcknowledgedModel> putToken(@Field("token") String token, @Field("platform") String platform,
                                     @Field("project") String project);

    /**
     * The event data is a JSON string sent as one form field, not a JSON request body.
     */
    @FormUrlEncoded
    @POST("account/events")
    Single<AcknowledgedModel> trackAccountEvent(@Field("event") String event, @Field("data") String json);

    @FormUrlEncoded
    @POST("account/utm")
    Single<AcknowledgedModel> utm(@Field("source") String source, @Field("medium") String medium,
                                  @Field("campaign") String campaign, @Field("keywords") String keywords,
                                  @Field("adId") String adId, @Field("appsflyerUid") String appsflyerUid,
                                  @Field("advertisingId") String advertisingId);

    @GET("device-state")
    Single<DeviceStateModel> getDeviceState();

    @FormUrlEncoded
    @POST("campaign-events")
    Single<AcknowledgedModel> submitCampaignEvent(@Field("appId") String appId, @Field("event") String event,
                                                  @Field("data") String json);

    @FormUrlEncoded
    @POST("user-events")
    Single<AcknowledgedModel> submitUserEvent(@Field("type") String type, @Field("name") String name,
                                              @Field("payload") String payload);

    /**
     * Scalars travel in the query string, while the report data is the only multipart part.
     */
    @Multipart
    @POST("reports")
    Single<AcknowledgedModel> submitReport(@Query("platform") String platform, @Query("subject") String subject,
                                           @Query("details") String details, @Part("data") RequestBody data);

    // subscriptions and family

    @FormUrlEncoded
    @POST("purchases/verify")
    Call<AcknowledgedModel> verifyPurchase(@Field("productId") String productId,
                                           @Field("purchaseToken") String purchaseToken);

    @DELETE("family/membership")
    Call<AcknowledgedModel> leaveFromFamily();

    /**
     * The answer is the family's member list after the change; removeFamilyMember returns the same
     * shape.
     */
    @FormUrlEncoded
    @POST("family/members")
    Call<ArrayList<Account.FamilyMember>> addFamilyMember(@Field("accountId") String accountId,
                                                          @Field("aliasName") String aliasName);

    @DELETE("family/members/{accountId}")
    Call<ArrayList<Account.FamilyMember>> removeFamilyMember(@Path("accountId") String accountId);

    // boards

    /** A page of the feed from the board (or cursor) boardId on. */
    @GET("boards")
    Call<BoardsLiteResponseModel> getBoards(@Query("boardId") String boardId, @Query("page") int page,
                                            @Query("tags") String tags);

    @GET("boards/{id}")
    Call<BoardModel> getBoard(@Path("id") String id);

    /**
     * exclude takes the ids already listed, comma-separated, so the server can skip them.
     */
    @GET("boards/{id}/similar")
    Call<BoardsLiteResponseModel> getSimilarBoards(@Path("id") String boardId, @Query("limit") int limit,
                                                   @Query("exclude") String listedIds);

    @GET("boards/trending")
    Call<BoardsLiteResponseModel> getTrending(@Query("limit") int limit);

    @GET("boards/{id}/also-like")
    Single<BoardsLiteResponseModel> getAlsoLike(@Path("id") String boardId, @Query("page") int page,
                                                @Query("sort") String sort, @Query("tags") String tags);

    /**
     * keyword, sort and tags are query parameters, and limit caps the number of results.
     */
    @GET("boards/search")
    Single<BoardsQueryLiteResponseModel> getBoardsByQuery(@Query("keyword") String keyword, @Query("sort") String sort,
                                                          @Query("tags") String tags, @Query("limit") int limit);

    @GET("boards/{id}/link")
    Single<BoardLinkModel> getBoardLink(@Path("id") String boardId);

    @GET("suggestions")
    Call<SuggestedModel> getSuggestions(@Query("query") String query, @Query("limit") int limit);

    @GET("ui-effects/{id}")
    Single<UIEffectModel> getUIEffect(@Path("id") String id);

    @GET("hints")
    Single<HintsModel> getHints();

    @GET("presets")
    Single<List<PresetModel>> getPresets();

    @GET("coloring-presets")
    Single<ColoringPresetsModel> getColoringPresets(@Query("types") String types);

    @GET("collection-templates")
    Single<List<CollectionTemplateModel>> getCollectionTemplates(@Query("query") String query);

    @FormUrlEncoded
    @POST("palettes")
    Single<AcknowledgedModel> submitPalette(@Field("palette") String palette);

    /**
     * This overload puts the board id both in the path and in the boardId form field; the
     * one-argument submitPalette posts to palettes without a board.
     */
    @FormUrlEncoded
    @POST("boards/{id}/palette")
    Single<AcknowledgedModel> submitPalette(@Path("id") String id, @Field("boardId") String boardId,
                                            @Field("palette") String palette);

    // uploads, shares and files

    @Multipart
    @POST("submissions")
    Single<SubmissionResponseModel> submitBoard(@Part MultipartBody.Part boardImg);

    /**
     * With remoteId the image posts to submissions/{remoteId} instead of submissions; shareBoard
     * has the same pair of overloads.
     */
    @Multipart
    @POST("submissions/{remoteId}")
    Single<SubmissionResponseModel> submitBoard(@Path("remoteId") String remoteId, @Part MultipartBody.Part boardImg);

    @Multipart
    @POST("shares")
    Single<SubmissionResponseModel> shareBoard(@Part MultipartBody.Part boardImg);

    @Multipart
    @POST("shares/{remoteId}")
    Single<SubmissionResponseModel> shareBoard(@Path("remoteId") String remoteId, @Part MultipartBody.Part boardImg);

    @GET("shares/{id}")
    Single<SubmissionResponseModel> getSharedBoard(@Path("id") String id);

    @GET
    Single<ResponseBody> getFile(@Url String url);

    @Streaming
    @Headers({"READ_TIMEOUT: 60000"})
    @GET
    Single<ResponseBody> getLargeFile(@Url String url);

    /**
     * The part name carries a quote and a filename, so the Content-Disposition header reads
     * name="file"; filename="content.zip".
     */
    @Multipart
    @Headers({"WRITE_TIMEOUT: 60000"})
    @POST("transfers")
    Single<StateTransferModel> uploadArchivedContent(@Part("file\"; filename=\"content.zip") RequestBody zip);

    @GET("transfers/{id}")
    Single<StateTransferModel> getTransfer(@Path("id") String transferId);

    // collections and stats

    @FormUrlEncoded
    @POST("collections")
    Single<CollectionModel> createCollection(@Field("name") String name, @Field("boardIds") String boardIds);

    @FormUrlEncoded
    @PUT("collections/{id}")
    Single<CollectionModel> changeCollection(@Path("id") String id, @Field("name") String name,
                                             @Field("boardIds") String boardIds);

    @DELETE("collections/{id}")
    Single<AcknowledgedModel> deleteCollection(@Path("id") String id);

    /**
     * The body is sent as given, so its media type is whatever the caller's RequestBody declares.
     */
    @POST("board-states")
    Single<AcknowledgedModel> submitBoardsStates(@Body RequestBody body);

    /**
     * Events are one string form field; submitPresetStats sends its events the same way to
     * stats/presets.
     */
    @FormUrlEncoded
    @POST("stats/boards")
    Single<AcknowledgedModel> submitBoardStats(@Field("events") String events);

    @FormUrlEncoded
    @POST("stats/presets")
    Single<AcknowledgedModel> submitPresetStats(@Field("events") String events);
}
