/*
 * Declares the Retrofit 1 contract for the app's REST backend; Retrofit turns it into a proxy that
 * maps each method to one HTTP request. Each @Field becomes a form-encoded body entry, each @Query
 * or @QueryMap entry is appended to the URL, and query text written into a path is sent together
 * with them. Every method except getPaymentsBundle takes a Callback as its last parameter, runs
 * asynchronously and hands either a parsed model or the raw Response to that callback;
 * getPaymentsBundle instead blocks and returns its model. The interface holds no state, and its
 * methods do not depend on each other.
 */
package com.evveto.android.api;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.evveto.android.api.model.adphoto.AddPhotoResponse;
import com.evveto.android.api.model.chat.ChatResponse;
import com.evveto.android.api.model.complaints.ComplaintsResponse;
import com.evveto.android.api.model.contact.ContactResponse;
import com.evveto.android.api.model.counters.CountersResponse;
import com.evveto.android.api.model.cover.CoverResponse;
import com.evveto.android.api.model.feed.FeedResponse;
import com.evveto.android.api.model.filter.message.FilterMessageResponse;
import com.evveto.android.api.model.fp.FastSpeakResponse;
import com.evveto.android.api.model.hot.HotResponse;
import com.evveto.android.api.model.interests.InterestsResponse;
import com.evveto.android.api.model.like.IlikeResponse;
import com.evveto.android.api.model.likeMe.LikedMeResponse;
import com.evveto.android.api.model.location.city.CityResponse;
import com.evveto.android.api.model.login.LoginResponse;
import com.evveto.android.api.model.message.MessageResponse;
import com.evveto.android.api.model.mutual.MutualResponse;
import com.evveto.android.api.model.near.NearResponse;
import com.evveto.android.api.model.online.OnlineResponse;
import com.evveto.android.api.model.payment.PaymentResponse;
import com.evveto.android.api.model.peoples.PeoplesResponse;
import com.evveto.android.api.model.peoples.country.CountryResponse;
import com.evveto.android.api.model.pet.info.PetResponse;
import com.evveto.android.api.model.pet.quest.QuestResponse;
import com.evveto.android.api.model.pet.reward.RewardResponse;
import com.evveto.android.api.model.pet.shop.ShopResponse;
import com.evveto.android.api.model.questionnaire.QuestionnaireResponse;
import com.evveto.android.api.model.settings.SettingsResponse;
import com.evveto.android.api.model.sms.SmsCodeResponse;
import com.evveto.android.api.model.stickers.StickersResponse;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.api.model.visitots.VisitorsResponse;
import com.evveto.android.api.model.warmup.WarmupResponse;

import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

/**
 * Retrofit 1 decides whether a method is asynchronous by finding a Callback as the last parameter,
 * so the callback must stay last when parameters are added. Callback<Response> receives the raw
 * retrofit.client.Response without body conversion, leaving status and body handling to the
 * caller.
 */
public interface ApiService {

    @GET("/warmup/android")
    public void getWarmup(Callback<WarmupResponse> callback);

    /**
     * Each argument becomes one form field, and the int age is sent as decimal text, so 25 becomes
     * age=25.
     */
    @FormUrlEncoded
    @POST("/auth/registration")
    public void registration(@Field("country_code") String country_code,
                            @Field("type") String type,
                            @Field("email") String email,
                            @Field("pwd") String pwd,
                            @Field("name") String name,
                            @Field("gender") String gender,
                            @Field("age") int age,
                            @Field("device_id") String device_id,
                            @Field("android_id") String android_id,
                            Callback<LoginResponse> callback);

    /**
     * authorization and authorizationSocial post to the same /auth path, so the server can only
     * tell them apart by the fields sent. This one carries email and pwd, while the social variant
     * carries access_token and user_id instead.
     */
    @FormUrlEncoded
    @POST("/auth")
    public void authorization(@Field("type") String type,
                              @Field("recover") String recover,
                              @Field("email") String email,
                              @Field("pwd")  String pwd,
                              @Field("device_id") String device_id,
                              Callback<LoginResponse> callback);

    /**
     * Logs in with the single ak value plus the device id, with no email or password, and returns
     * the same LoginResponse model as the other login calls.
     */
    @FormUrlEncoded
    @POST("/auth/autologin")
    public void authorizationDeepLink(@Field("ak") String ak,
                                      @Field("device_id") String device_id,
                              Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/auth")
    public void authorizationSocial(@Field("type") String type,
                               @Field("recover") String recover,
                               @Field("access_token") String token,
                               @Field("user_id") String user_id,
                               @Field("email") String email,
                               @Field("device_id") String device_id,
                               Callback<LoginResponse> callback);

    /**
     * recoveryPassword and changePassword share /auth/changepass and differ only in their fields.
     * This one sends only an email and receives a raw Response.
     */
    @FormUrlEncoded
    @POST("/auth/changepass")
    public void recoveryPassword(@Field("email") String email,
                                 Callback<Response> callback);

    /**
     * Sends key and the new password, with the Java parameter newPassword mapped to the form name
     * password, and expects a LoginResponse rather than a raw Response.
     */
    @FormUrlEncoded
    @POST("/auth/changepass")
    public void changePassword(@Field("key") String key,
                               @Field("password") String newPassword,
                                 Callback<LoginResponse> callback);


    @GET("/auth/logout")
    public void logOut(Callback<Response> callback);

    @FormUrlEncoded
    @POST("/user/register/device")
    public void registerGCM(@Field("device_id") String device_id, Callback<Response> callback);

    /**
     * The push data is sent as one text field named payload, so the caller must serialise it to a
     * string first.
     */
    @FormUrlEncoded
    @POST("/pushconfirm")
    public void sendPushConfirm(@Field("payload") String jsonPush, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/user/feedback")
    public void sendFeedback(@Field("message") String message,
                             @Field("stars") int stars,
                             @Field("email") String email,
                             Callback<Response> callback);

    @FormUrlEncoded
    @POST("/support")
    public void sendSupport(@Field("message") String message,
                            @Field("topic") int topic,
                            Callback<Response> callback);

    @FormUrlEncoded
    @POST("/user/deactivate")
    public void deleteProfile(@Field("user_id") String user_id,
                              @Field("reason") String reason,
                              Callback<Response> callback);

    @FormUrlEncoded
    @POST("/user/deletephoto")
    public void deletePhoto(@Field("photo") String photo, Callback<Response> callback);

    /**
     * Every map entry becomes one form field, so only the keys the caller puts in the map are
     * sent; the updated profile comes back as a UserResponse.
     */
    @FormUrlEncoded
    @POST("/user")
    public void editUserProfile(@FieldMap Map<String, String> fields, Callback<UserResponse> callback);

    @GET("/user/push_settings")
    public void getSettings(Callback<SettingsResponse> callback);

    /**
     * Writes go to /user/push/settings while getSettings reads /user/push_settings, so the two
     * paths are not interchangeable. Map values are turned into text with String.valueOf, so
     * Boolean.TRUE is sent as "true".
     */
    @FormUrlEncoded
    @POST("/user/push/settings")
    public void editUserSettings(@FieldMap Map<String, Object> fields, Callback<Response> callback);

    /**
     * Paged by offset and limit, and the result is parsed into the same NearResponse model that
     * getNearPeople uses.
     */
    @GET("/user/blacklist")
    public void getBlacklist(@Query("offset") int offset ,
                             @Query("limit") int limit,
                             Callback<NearResponse> callback);

    @GET("/messages/stickers")
    public void getStickers(Callback<StickersResponse> callback);

    @GET("/user/cover")
    public void getCover(@Query("offset") int offset,
                         @Query("limit") int limit,
                         Callback<CoverResponse> callback);

    /**
     * setCover posts to the same /user/cover path that getCover pages through, choosing the cover
     * by its cover_id.
     */
    @FormUrlEncoded
    @POST("/user/cover")
    public void setCover(@Field("cover_id") String cover_id, Callback<Response> callback);

    /**
     * Uses /user/info, a different path from getUser's /user, though both parse into UserResponse.
     */
    @GET("/user/info")
    public void getUserInfo(@Query("user_id") String userId, Callback<UserResponse> callback);

    @GET("/user/interest")
    public void getInterests(Callback<InterestsResponse> callback);

    @FormUrlEncoded
    @POST("/user/interest")
    public void setInterests(@Field("interest_id") String interest_id, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/smsconfirm")
    public void sendSmsCode(@Field("country") String country,
                            @Field("phone") String phone,
                             Callback<Response> callback);

    @GET("/smscodes")
    public void getCountryPrefix(@Query("id") String id,
                                @Query("access_token") String access_token,
                                Callback<SmsCodeResponse> callback);

    /**
     * Both values travel as form fields; h is passed through exactly as the caller gives it.
     */
    @FormUrlEncoded
    @POST("/user/android/unblock")
    public void setUnblockUser(@Field("h") String h,
                               @Field("android_id") String android_id,
                           Callback<Response> callback);

    @GET("/user/blacklist/preview")
    public void getUserBlocked(@Query("user_id") String userId, Callback<UserResponse> callback);

    /**
     * Despite its name, this is a GET to /user/interests (plural) carrying only the access_token
     * query, distinct from the /user/interest endpoints above.
     */
    @GET("/user/interests")
    public void syncFacebook(@Query("access_token") String access_token, Callback<Response> callback);

    /**
     * Offset-and-limit paging: offset=20, limit=20 requests /messages?offset=20&limit=20&type=…
     * for the second page of twenty.
     */
    @GET("/messages")
    public void getMessages(@Query("offset") int offset,
                            @Query("limit") int limit,
                            @Query("type") int type,
                             Callback<MessageResponse> callback);

    /**
     * DELETE requests carry their id in the query string, because no body is sent.
     */
    @DELETE("/messages/contacts")
    public void removeContact(@Query("id")String id, Callback<Response> callback);

    @DELETE("/messages/spam")
    public void removeBlockUser(@Query("user_id")String id, Callback<Response> callback);


    @FormUrlEncoded
    @POST("/messages/contacts")
    public void addContact(@Field("id") String id, Callback<Response> callback);

    /**
     * Retrofit keeps the fixed type=city and appends the parameters, so getCity("Par", "7")
     * requests /user/search/geo?type=city&q=Par&country_id=7.
     */
    @GET("/user/search/geo?type=city")
    void getCity(@Query("q") String q,
                 @Query("country_id") String country_id,
                 Callback<CityResponse> callback);

    /**
     * The model is written fully qualified because the imported CountryResponse is the
     * peoples.country one used by checkCountries.
     */
    @GET("/user/search/geo?type=country")
    void getCountry(@Query("q") String q,
                    Callback<com.evveto.android.api.model.location.country.CountryResponse> callback);

    @FormUrlEncoded
    @POST("/user/filters")
    public void setFilterMessage(@FieldMap Map<String, Object> filters,
                                 Callback<Response> callback);

    @GET("/user/filters")
    public void getFilterMessage(Callback<FilterMessageResponse> callback);

    @GET("/messages/thread")
    public void getChat(@Query("user_id") String user_id,
                        @Query("offset") int offset,
                        @Query("limit") int limit,
                        Callback<ChatResponse> callback);

    /**
     * A null attach is left out of the form, since Retrofit 1 ignores null field values. The gif
     * JSONObject is converted with String.valueOf, so its JSON text is sent, and user_type goes
     * out under the form name type.
     */
    @FormUrlEncoded
    @POST("/messages/thread")
    public void sendMessageChat(@Field ("user_id") String user_id,
                                @Field ("message") String message,
                                @Field ("attach") @Nullable String attach,
                                @Field ("gif") JSONObject gif,
                                @Field ("type") int user_type,
                                        Callback<Response>callback);

    @GET("/messages/contacts")
    public void getContact(@Query("offset") int offset,
                           @Query("limit") int limit,
                              Callback<ContactResponse> callback);

    /**
     * Posts the text the user entered as a captcha answer to the messaging service.
     */
    @FormUrlEncoded
    @POST("/messages/captcha")
    public void setCaptcha(@Field("captcha") String captcha,
                              Callback<Response> callback);

    @FormUrlEncoded
    @POST("/messages/delete")
    public void deleteChat(@Field("user_id") String user_id,
                               Callback<Response> callback);

    @FormUrlEncoded
    @POST("/messages/gifts")
    public void sendGifts(@Field("user_id") String user_id,
                           @Field("gift_id") String gift_id,
                           Callback<Response> callback);

    @FormUrlEncoded
    @POST("/user/addphoto")
    public void addPhoto(@Field("hash") String hash,
                         @Field("avatar") int avatar,
                         @Field("text_enable") String text_enable,
                         Callback<AddPhotoResponse> callback);

    /**
     * Multipart upload: the file streams as the part named image with the TypedFile's MIME type.
     * avatar rides in the URL query, not in the multipart body.
     */
    @Multipart
    @POST("/user/uploadphoto")
    void uploadPhoto(@Part("image") TypedFile image,
                     @Query("avatar") int avatar,
                     Callback<Response> clients);


    @FormUrlEncoded
    @POST("/user/setavatar")
    public void avatarPhoto(@Field("avatar") String avatar,
                         Callback<Response> callback);

    @FormUrlEncoded
    @POST("/complain")
    public void setComplaints(@Field("user_id") String user_id,
                            @Field("type_id") int id_complaint,
                            @Field("place_id") @IntRange(from = 0, to = 5) int place_id,
                            @Field("add_blacklist") @IntRange(from = 1, to = 3) int block,
                            @Field("photo_uri") @Nullable String path,
                            @Field("comment") @Nullable  String message,
                            Callback<Response> callback);
    /**
     * A shorter complaint that fixes add_blacklist=1 in the URL and sends no type_id, photo_uri or
     * comment.
     */
    @FormUrlEncoded
    @POST("/complain?add_blacklist=1")
    public void setComplaintsBlock(@Field("user_id") String user_id,
                               @Field("place_id") @IntRange(from = 0, to = 5) int place_id,
                               Callback<Response> callback);

    /**
     * The coordinates are written out as decimal text, so latitude 48.85 becomes latitude=48.85.
     */
    @FormUrlEncoded
    @POST("/user/coord")
    public void setCoordinate(@Field("latitude") double lat, @Field("longitude") double lng,
                              Callback<Response>callback);

    @GET("/complain?get=tree")
    public void getComplaints(Callback<ComplaintsResponse> callback);

    /**
     * The map entries and sympathy_list are all appended to the URL; Retrofit appends rather than
     * merges, so a map that also holds sympathy_list sends that name twice.
     */
    @GET("/peoples")
    public void getPeoples(@QueryMap Map<String, Object> filters,@Query("sympathy_list") String sympathy_list,
                           Callback<PeoplesResponse> callback);

    /**
     * The action=filter marker sits in the URL, while country_id goes in the form body as decimal
     * text.
     */
    @FormUrlEncoded
    @POST("/peoples/?action=filter")
    public void checkCountries(@Field("country_id") int country_id,
                               Callback<CountryResponse> callback);

    /**
     * Unlike checkCountries, the action travels as a form field, so the caller's string chooses
     * what the server does with user_id.
     */
    @FormUrlEncoded
    @POST("/peoples")
    public void postPeople(@Field("action") String type, @Field("user_id") String user_id,
                           Callback<Response> callback);

    @FormUrlEncoded
    @POST("/user/like")
    public void setLike(@Field("user_id") String user_id, @Field("status") int status,
                        Callback<Response> callback);

    @GET("/user")
    public void getUser(@Query("user_id") String userId, Callback<UserResponse> callback);

    /**
     * An overload of getUser that adds a language query; the other form leaves that parameter out
     * entirely.
     */
    @GET("/user")
    public void getUser(@Query("user_id") String userId, @Query("language") String lang, Callback<UserResponse> callback);

    /**
     * new_api=1 is fixed in the path, and offset and limit are appended after it.
     */
    @GET("/feed?new_api=1")
    public void getFeed(@Query("offset") int offset, @Query("limit") int limit, Callback<FeedResponse> callback);

    /**
     * Takes a single less_id query instead of offset and limit.
     */
    @GET("/online")
    public void getOnline(@Query("less_id") String less_id, Callback<OnlineResponse> callback);

    @GET("/messages/fastspeak")
    public void getFastSpeak(Callback<FastSpeakResponse> callback);

    /**
     * Posts one message to the same path that getFastSpeak reads.
     */
    @FormUrlEncoded
    @POST("/messages/fastspeak")
    public void sendFastSpeak(@Field("message") String message, Callback<Response> callback);

    @GET("/counters")
    public void getCounters(Callback<CountersResponse> callback);

    @FormUrlEncoded
    @POST("/event/landing")
    public void eventLanding(@Field("name") String name,
                            @Field("login_type") String login_type,
                            Callback<Response>callback);

    /**
     * Combines a type selector with offset-and-limit paging.
     */
    @GET("/hotusers")
    public void getHotUsers(@Query("type") String type, @Query("offset") int offset, @Query("limit") int limit,
                            Callback<HotResponse> callback);


    /**
     * getLikeMeUser, getLikedUser, getMutualUser and getVisitors all page with offset and limit,
     * but each parses into its own response model.
     */
    @GET("/user/favd")
    void getLikeMeUser(@Query("offset") int offset, @Query("limit") int limit, Callback<LikedMeResponse> callback);


    @GET("/user/favs")
    void getLikedUser(@Query("offset") int offset, @Query("limit") int limit,
                      Callback<IlikeResponse> callback);

    @GET("/user/mutuals")
    void getMutualUser(@Query("offset") int offset, @Query("limit") int limit,
                       Callback<MutualResponse> callback);

    @GET("/visitors")
    void getVisitors(@Query("offset") int offset, @Query("limit") int limit,
                      Callback<VisitorsResponse> callback);

    /**
     * Latitude and longitude go out as fixed query names, followed by the filter map's entries, so
     * the map should not repeat either name.
     */
    @GET("/user/nearby")
    void getNearPeople( @Query("latitude") double lat, @Query("longitude") double lon, @QueryMap Map<String, Object> filter,
                          Callback<NearResponse> callback);

    /**
     * The pet endpoints pass a size string as a query parameter on each read, as is.
     */
    @GET("/pet")
    void getPet(@Query("size") String size, Callback<PetResponse> callback);

    @FormUrlEncoded
    @POST("/pet?method=add")
    void setPet(@Field("pet_id") String pet_id, @Field("name") String name,
                Callback<Response> callback);

    /**
     * Posts to /pet/index with method=give_food in the URL, not to /pet as setPet does.
     */
    @FormUrlEncoded
    @POST("/pet/index?method=give_food")
    void feedThePet(@Field("pet_id") String pet_id, Callback<Response> callback);

    /**
     * Here the method is a form field chosen by the caller, while setPet and feedThePet fix theirs
     * in the URL.
     */
    @FormUrlEncoded
    @POST("/pet")
    void setAccessorize(@Field("method") String method, @Field("accessorize_id") String accessorize_id,
                        Callback<Response> callback);

    @GET("/pet/shop")
    void getPetShop(@Query("size") String size, Callback<ShopResponse> callback);

    @FormUrlEncoded
    @POST("/pet/shop?method=buy")
    void buyAccessorize(@Field("accessorize_id") String accessorize_id, Callback<Response> callback);

    @GET("/pet/rewards")
    void getRewards(@Query("size") String size, Callback<RewardResponse> callback);

    /**
     * reward_id is an int and is sent as decimal text; method=complete is fixed in the URL.
     */
    @FormUrlEncoded
    @POST("/pet/rewards?method=complete")
    void grabReward(@Field("reward_id") int reward_id, Callback<Response> callback);

    @GET("/user/quest")
    void getQuest(@Query("size") String size, Callback<QuestResponse> callback);

    /**
     * As with setAccessorize, the caller's method string picks the quest action, and quest_id is
     * sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/user/quest")
    void setQuest(@Field("method") String method, @Field("quest_id") int quest_id,
                  Callback<Response> callback);

    /**
     * The whole action, method=event&type=invite_friend, is fixed in the URL, so only referrer_id
     * is sent in the body.
     */
    @FormUrlEncoded
    @POST("/user/quest?method=event&type=invite_friend")
    void setInviteQuest(@Field("referrer_id") String referrer_id, Callback<Response> callback);

    @GET("/poll")
    void getQuestionnaire(Callback<QuestionnaireResponse> callback);

    /**
     * poll_id is sent as decimal text, while answer_id and comment are sent as given.
     */
    @FormUrlEncoded
    @POST("/poll")
    void setQuestionnaire(@Field("poll_id") int poll_id,
                          @Field("answer_id") String answer_id,
                          @Field("comment") String comment,
                          Callback<Response> callback);

    @FormUrlEncoded
    @POST("/track/rate")
    void setRateApp(@Field("stars") int stars, @Field("button") String button,
                    Callback<Response> callback);

    /**
     * Posts only the given error_code and returns the raw Response.
     */
    @FormUrlEncoded
    @POST("/response")
    void testResponse(@Field("error_code") int error_code, Callback<Response> callback);



    /**
     * The first step of the unban flow, which sends the country and phone number.
     */
    @FormUrlEncoded
    @POST("/user/sms/unblock")
    public void sendSmsCodeUnban(@Field("country") String country,
                                 @Field("phone") String phone,
                                 Callback<Response> callback);

    /**
     * The second step of the unban flow sends only the digits, with validate=1 in the URL and no
     * phone number.
     */
    @FormUrlEncoded
    @POST("/user/sms/unblock?validate=1")
    public void confirmSmsCodeUnban(@Field("digits") String digits,
                                    Callback<Response>callback);

    /**
     * confirmSmsCode likewise sends only the digits to /smsconfirm with validate=1; the phone and
     * country are sent only by sendSmsCode.
     */
    @FormUrlEncoded
    @POST("/smsconfirm?validate=1")
    public void confirmSmsCode( @Field("digits") String digits,
                                Callback<Response>callback);

    @POST("/payment/android/transactions")
    @FormUrlEncoded
    public void setPayments(@Field("context") String context,
                            @Field("data") String data,
                            @Field("info") String info,
                            Callback<Response>callback);

    /**
     * The only synchronous method: it has no Callback and returns the parsed model directly, so it
     * blocks its caller and, on Android, must run off the main thread.
     */
    @GET("/payment/android/bundles")
    public PaymentResponse getPaymentsBundle();

    @FormUrlEncoded
    @POST("/payment/android/validation")
    public void setPaymentsValidation(@Field("data") String data,
                                      Callback<Response> callback);

    @POST("/track/android/adwords/campaign")
    @FormUrlEncoded
    public void trackAdId(@Field("advertise_id") String advid, Callback<Response> callback);


    /**
     * An overload of trackAdId that adds is_limit; the boolean is sent as "true" or "false".
     */
    @POST("/track/android/adwords/campaign")
    @FormUrlEncoded
    public void trackAdId(@Field("advertise_id") String advid,
                          @Field("is_limit") boolean isLimit,
                          Callback<Response> callback);

    @POST("/track/android/dbm")
    @FormUrlEncoded
    public void trackDBM(@Field("data") String data, Callback<Response> callback);

    /**
     * Sends any set of String fields taken from the map.
     */
    @POST("/track/android/adwords/referrer")
    @FormUrlEncoded
    public void trackPartner(@FieldMap Map<String, String> fields, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/track/android/chlen")
    public void trackChlen(@Field("chlen") String chlen,
                             Callback<Response> callback);

    /**
     * Posts to /track/android/setup despite the method's name; map values are converted with
     * String.valueOf.
     */
    @FormUrlEncoded
    @POST("/track/android/setup")
    void trackPhotoCraft(@FieldMap Map<String, Object> fields,
                       Callback<Response> callback);

    @GET("/track/v2/android/ad/show")
    void trackV2AdShow(@Query("placement_id") String pid,@Query("network") String network,
                     Callback<Response> callback);

    /**
     * The four-argument overloads of trackV2AdShow and trackV2AdClick add child_id and
     * child_network to the same path; the shorter overloads omit those parameters entirely.
     */
    @GET("/track/v2/android/ad/show")
    void trackV2AdShow(@Query("placement_id") String pid,@Query("network") String network,
                       @Query("child_id") String cid,@Query("child_network") String cnetwork,
                     Callback<Response> callback);

    @GET("/track/v2/android/ad/click")
    void trackV2AdClick(@Query("placement_id") String pid,@Query("network") String network,
                       Callback<Response> callback);

    @GET("/track/v2/android/ad/click")
    void trackV2AdClick(@Query("placement_id") String pid,@Query("network") String network,
                       @Query("child_id") String cid,@Query("child_network") String cnetwork,
                       Callback<Response> callback);

    /**
     * The older /track/android/ad paths identify an ad by type, name and page rather than by
     * placement and network.
     */
    @GET("/track/android/ad/show")
    void trackAdShow(@Query("type") String type,@Query("name") String name,
                       @Query("page") String page,
                       Callback<Response> callback);

    @GET("/track/android/ad/click")
    void trackAdClick(@Query("type") String type,@Query("name") String name,
                      @Query("page") String page,
                      Callback<Response> callback);

    @FormUrlEncoded
    @POST("/track/errors/photo")
    void trackErrorsPhoto(@Field("place_id") String place_id,
                       @Field("photo_uri") String photo_uri,
                       @Field("user_id") String user_id, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/track/android/branch")
    public void trackBranchPartner(@Field("install_data") String install_data,
                                   @Field("imei") String imei,
                                   @Field("device_id") String device_id,
                                   Callback<Response> callback);

    @FormUrlEncoded
    @POST("/track/android/identity")
    public void trackBranchIdentity(@Field("install_data") String install_data,
                                    @Field("user_id") String user_id,
                                    Callback<Response> callback);

    /**
     * Java parameter names differ from the wire names here: client_version is sent as app_version
     * and os_version as android_version.
     */
    @FormUrlEncoded
    @POST("/track/android/install")
    void trackInstall(@Field("imei") String imei,
                       @Field("android_id") String android_id,
                       @Field("app_version") String client_version,
                       @Field("android_version") String os_version,
                       Callback<Response> callback);

    @FormUrlEncoded
    @POST("/track/android/pageview")
    public void trackScreenView(@Field("screen") String screen,
                                Callback<Response> callback);

    @FormUrlEncoded
    @POST("/track/android/trackstep")
    void trackPayment(@FieldMap Map<String, Object> fields, Callback<Response> callback);

    /**
     * The Java parameter id is sent as user_id, and type goes out as decimal text.
     */
    @FormUrlEncoded
    @POST("/track/android/push")
    void trackPush(@Field("user_id") String id,
                   @Field("login_partner_id") String login_partner_id,
                   @Field("operation") String operation,
                   @Field("type") int type,
                   @Field("deliver_id") String deliver_id,
                   Callback<Response> callback);

    /**
     * result goes out under the form name code.
     */
    @FormUrlEncoded
    @POST("/track/android/playservice")
    void trackPlayservice(@Field("code") int result,
                       @Field("device_name") String device_name,
                       @Field("device_version") String device_version,
                       Callback<Response> callback);

    /**
     * state goes out as decimal text under the name network.
     */
    @FormUrlEncoded
    @POST("/track/android/network")
    void trackNetworkConnect(@Field("network") int state,
                           Callback<Response> callback);

    @FormUrlEncoded
    @POST("/track/android/return")
    public void  trackLT(@Field("android_id") String android_id,
                         Callback<Response> callback);
}
