/*
 * Builds one shared Retrofit client for the post and circle screens and wraps each MassHttpService
 * endpoint in a suspend function. Each wrapper adds a full URL, the current user token and any
 * fixed values such as page size. The URL is built from one of the HttpConfig roots (BASE_URL_GO,
 * API_URL_APP_MICRO or BASE_URL_PHP) plus a path. Most wrappers return the parsed model and let
 * exceptions reach the caller. circlePostComment and postListByPostIds instead return netRequest's
 * Flow of RequestResult.
 */
package com.welnevia.ui.post.net

import com.welnevia.config.HttpConfig
import com.welnevia.config.massUserToken
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.post.model.BaseComment
import com.welnevia.ui.post.model.BasePostData
import com.welnevia.ui.post.model.BasePostListData
import com.welnevia.ui.post.model.CommentReplyData
import com.welnevia.ui.post.model.CommentStar
import com.welnevia.ui.post.model.PostFollowData
import com.welnevia.ui.post.model.PostStar
import com.welnevia.ui.post.model.TopicData
import com.welnevia.ui.post.model.TopicDetailData
import com.welnevia.ui.post.model.TopicSearchData
import com.selteto.common.SDKLog
import com.selteto.common.model.BaseData
import com.selteto.common.net.RequestResult
import com.selteto.common.net.netRequest
import kotlinx.coroutines.flow.Flow
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Kotlin's lazy synchronizes by default, so concurrent first callers share one instance. The
 * logging level is fixed when the instance is built.
 */
private val massHttpService: MassHttpService by lazy { initHttpService() }

private fun initHttpService(): MassHttpService {
    // Full request and response bodies are logged only when SDKLog reports level 5; at any other
    // level the interceptor logs nothing.
    val httpLoggingInterceptor = HttpLoggingInterceptor().setLevel(if (SDKLog.getLevel() == 5) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
    // Connect, read and write each time out after 15 seconds. The base URL is required by
    // Retrofit, but every service method gets an absolute @Url, which replaces it.
    return Retrofit.Builder()
        .client(OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build())
        .baseUrl(HttpConfig.BASE_URL_GO)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MassHttpService::class.java)
}

// The first recommend request asks for page 1, every later one for page 2
private var isFirstLoadRecommend = true
/**
 * The flag is cleared before the request is awaited, so even a failed first call moves later calls
 * to page 2. Nothing here sets it back, so calls go to circle/recommend/1, then
 * circle/recommend/2, then circle/recommend/2.
 */
suspend fun recommend(): BasePostData {
    val page = if (isFirstLoadRecommend) 1 else 2
    val url = HttpConfig.BASE_URL_GO + "circle/recommend/$page"
    isFirstLoadRecommend = false
    return massHttpService.recommend(url, userToken)
}

/**
 * Uses the same circle/recommend/2 path as later recommend calls, but also sends type "1" and the
 * user's area as query parameters.
 */
suspend fun videoList(): BasePostData {
    val url = HttpConfig.BASE_URL_GO + "circle/recommend/2"
    return massHttpService.videoList(url, userToken, "1", userArea)
}

/**
 * Page size is fixed at 20 here and in circleTopics and circleTopicRank; the caller chooses only
 * the page.
 */
suspend fun circleFollow(page: Int): PostFollowData {
    val url = HttpConfig.API_URL_APP_MICRO + "circle/circleFollow"
    return massHttpService.circleFollow(url, userToken, "1", page, 20)
}

suspend fun circleTopics(page: Int, topicId: String): PostFollowData {
    val url = HttpConfig.BASE_URL_PHP + "circle/circleTopics"
    return massHttpService.circleTopics(url, userToken, topicId, page, 20)
}

suspend fun circleTopicRank(page: Int): TopicData {
    val url = HttpConfig.BASE_URL_PHP + "circle/circleTopicRank"
    return massHttpService.circleTopicRank(url, userToken, page, 20)
}

suspend fun friendFollow(userId: String): BaseData {
    val url = HttpConfig.BASE_URL_PHP + "circle/friendFollow"
    return massHttpService.friendFollow(url, userToken, userId, 2)
}

suspend fun circlePostStar(postId: String): PostStar {
    val url = HttpConfig.BASE_URL_PHP + "circle/circlePostStar"
    return massHttpService.circlePostStar(url, userToken, postId)
}

suspend fun circlePostCommentStar(postId: String, commentId: String, type: Int): CommentStar {
    val url = HttpConfig.BASE_URL_PHP + "circle/circlePostCommentStar"
    return massHttpService.circlePostCommentStar(url, userToken, postId, commentId, type)
}

/**
 * Arguments are reordered because the service expects sort before page and pageSize. For example,
 * (postId, 3, 20, 1) sends order_type 1, page 3, pageSize 20.
 */
suspend fun circlePostCommentList(postId: String, page: Int, pageSize: Int, sort: Int): BaseComment {
    val url = HttpConfig.BASE_URL_PHP + "circle/circlePostCommentList"
    return massHttpService.circlePostCommentList(url, userToken, postId, sort, page, pageSize)
}

/**
 * The URL is built inside the netRequest block, so it is computed only when that block runs.
 */
suspend fun circlePostComment(postId: String, content: String, source: Int): Flow<RequestResult<BaseData>> {
    return netRequest {
        val url = HttpConfig.BASE_URL_PHP + "circle/circlePostComment"
        massHttpService.circlePostComment(url, userToken, postId, content, source)
    }
}

suspend fun circleTopicDetail(topicId: String, topicName: String): TopicDetailData {
    val url = HttpConfig.BASE_URL_PHP + "circle/circleTopicDetail"
    return massHttpService.circleTopicDetail(url, userToken, topicId, topicName)
}

suspend fun circleTopicSearch(searchContent: String): TopicSearchData {
    val url = HttpConfig.BASE_URL_PHP + "circle/circleTopicSearch"
    return massHttpService.circleTopicSearch(url, userToken, searchContent)
}

suspend fun circlePostCommentReply(postId: String, commentId: String, content: String): CommentReplyData {
    val url = HttpConfig.BASE_URL_PHP + "circle/circlePostCommentReply"
    return massHttpService.circlePostCommentReply(url, userToken, postId, commentId, content)
}

suspend fun circleMineDelete(postId: String): BaseData {
    val url = HttpConfig.BASE_URL_PHP + "circle/circleMineDelete"
    return massHttpService.circleMineDelete(url, userToken, postId)
}

suspend fun circlePostCommentDelete(postId: String, commentId: String): BaseData {
    val url = HttpConfig.BASE_URL_PHP + "circle/circlePostCommentDelete"
    return massHttpService.circlePostCommentDelete(url, userToken, postId, commentId)
}

/**
 * The ids go out as one comma-joined field, e.g. ["12","34"] becomes "12,34".
 */
suspend fun postListByPostIds(postIds: List<String>): Flow<RequestResult<BasePostListData>> {
    val url = HttpConfig.BASE_URL_PHP + "circle/postListBypostids"
    return netRequest { massHttpService.postListByPostIds(url, userToken, postIds.joinToString(",")) }
}

/**
 * Only the URL is passed; area and token come from the service's default arguments, evaluated on
 * this call.
 */
suspend fun sameStyle(): BasePostData {
    val url = HttpConfig.BASE_URL_GO + "circle/same_style"
    return massHttpService.sameStyle(url)
}

/**
 * This is a getter rather than a stored value, so a token changed elsewhere is used on the next
 * request.
 */
val userToken: String
    get() = massUserToken

val userArea: String
    get() = GatewayManager.getInstance().mMassUserInfo.area

fun getAvatarUrl(): String {
    return HttpConfig.CND_URL + "/avatar/"
}

fun getAlbumUrl(): String {
    return HttpConfig.CND_URL + "/album/"
}

/**
 * The album root as a property, e.g. albumUrl + post.albumUrl gives the file's address.
 */
val albumUrl: String
    /**
     * Without the JvmName, this getter would compile to getAlbumUrl() and clash on the JVM with
     * the function above.
     */
    @JvmName("albumUrl") get() = getAlbumUrl()
