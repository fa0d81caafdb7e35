/*
 * Declares the Retrofit endpoints behind the wrappers in HttpClient.kt. Every method takes its
 * full address through @Url, so the path is chosen by the caller, and each is a suspend function
 * returning a Gson-parsed model. The GET methods send the token in a header named "Bearer" and
 * pass other values as query parameters. The POST methods are form-encoded. All POST methods
 * except circleFollow send the token as a "token" form field.
 */
package com.welnevia.ui.post.net

import com.welnevia.config.massUserToken
import com.welnevia.ui.post.model.BaseComment
import com.welnevia.ui.post.model.BasePostData
import com.welnevia.ui.post.model.BasePostListData
import com.welnevia.ui.post.model.CommentReplyData
import com.welnevia.ui.post.model.CommentStar
import com.welnevia.ui.post.model.PostCommentData
import com.welnevia.ui.post.model.PostFollowData
import com.welnevia.ui.post.model.PostStar
import com.welnevia.ui.post.model.TopicData
import com.welnevia.ui.post.model.TopicDetailData
import com.welnevia.ui.post.model.TopicSearchData
import com.selteto.common.model.BaseData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface MassHttpService {

    /**
     * The token travels in a header literally named "Bearer", not as the value of an Authorization
     * header.
     */
    @GET
    suspend fun recommend(@Url url: String, @Header("Bearer") token: String): BasePostData

    @GET
    suspend fun videoList(@Url url: String, @Header("Bearer") token: String, @Query("type") type: String, @Query("area") area: String): BasePostData

    /**
     * Unlike the other POST methods, this one carries the token as a header; only type, page and
     * pageSize are form fields.
     */
    @FormUrlEncoded
    @POST
    suspend fun circleFollow(@Url url: String, @Header("Bearer") token: String, @Field("type") type: String, @Field("page") page: Int, @Field("pageSize") pageSize: Int): PostFollowData

    /**
     * The HttpClient.kt wrapper puts a single topic id into the "topics" field.
     */
    @FormUrlEncoded
    @POST
    suspend fun circleTopics(@Url url: String, @Field("token") token: String, @Field("topics") topics: String, @Field("page") page: Int, @Field("pageSize") pageSize: Int): PostFollowData

    /**
     * The HttpClient.kt wrapper always sends source as 2.
     */
    @FormUrlEncoded
    @POST
    suspend fun friendFollow(@Url url: String, @Field("token") token: String, @Field("user_id_f") userId: String, @Field("source") source: Int): BaseData

    @FormUrlEncoded
    @POST
    suspend fun circleTopicRank(@Url url: String, @Field("token") token: String, @Field("page") page: Int, @Field("pageSize") pageSize: Int): TopicData

    @FormUrlEncoded
    @POST
    suspend fun circlePostStar(@Url url: String, @Field("token") token: String, @Field("post_id") postId: String): PostStar

    @FormUrlEncoded
    @POST
    suspend fun circlePostComment(@Url url: String, @Field("token") token: String, @Field("post_id") postId: String, @Field("order_type") orderType: Int, @Field("page") page: Int, @Field("pageSize") pageSize: Int)

    @FormUrlEncoded
    @POST
    suspend fun circlePostCommentStar(@Url url: String, @Field("token") token: String, @Field("post_id") postId: String, @Field("comment_id") commentId: String, @Field("type") type: Int): CommentStar

    /**
     * Parameters run orderType, page, pageSize, and the wrapper reorders its own arguments to
     * match. The value sent as order_type is whatever the caller passed as sort.
     */
    @FormUrlEncoded
    @POST
    suspend fun circlePostCommentList(@Url url: String, @Field("token") token: String, @Field("post_id") postId: String, @Field("order_type") orderType: Int, @Field("page") page: Int, @Field("pageSize") pageSize: Int): BaseComment

    /**
     * This is the form HttpClient.kt calls. It sends the comment text and a numeric source as form
     * fields and parses the reply as PostCommentData.
     */
    @FormUrlEncoded
    @POST
    suspend fun circlePostComment(@Url url: String, @Field("token") token: String, @Field("post_id") postId: String, @Field("content") content: String, @Field("source") source: Int): PostCommentData

    @FormUrlEncoded
    @POST
    suspend fun circleTopicDetail(@Url url: String, @Field("token") token: String, @Field("topic_id") topicId: String, @Field("topic_name") topicName: String): TopicDetailData

    @FormUrlEncoded
    @POST
    suspend fun circleTopicSearch(@Url url: String, @Field("token") token: String, @Field("search_content") searchContent: String): TopicSearchData

    @FormUrlEncoded
    @POST
    suspend fun circlePostCommentReply(@Url url: String, @Field("token") token: String, @Field("post_id") postId: String, @Field("comment_id") commentId: String, @Field("content") content: String): CommentReplyData

    @FormUrlEncoded
    @POST
    suspend fun circleMineDelete(@Url url: String, @Field("token") token: String, @Field("post_id") postId: String): BaseData

    @FormUrlEncoded
    @POST
    suspend fun circlePostCommentDelete(@Url url: String, @Field("token") token: String, @Field("post_id") postId: String, @Field("comment_id") commentId: String): BaseData

    /**
     * postids is one string that the caller builds by joining ids with commas, not a repeated
     * field.
     */
    @FormUrlEncoded
    @POST
    suspend fun postListByPostIds(@Url url: String, @Field("token") token: String, @Field("postids") postIds: String): BasePostListData

    /**
     * Kotlin evaluates these defaults at each call, so HttpClient.kt passes only the URL and gets
     * the current area and token. Java callers must supply all three arguments.
     */
    @GET
    suspend fun sameStyle(@Url url: String, @Query("area") area: String = userArea, @Header("Bearer") token: String = massUserToken): BasePostData
}
