package com.caltero.app.network

import com.caltero.app.models.LikeResponse
import com.caltero.app.models.PostDto
import com.caltero.app.models.ProductDto
import com.caltero.app.models.SaveResponse
import com.caltero.app.models.StoryDto
import com.caltero.app.models.StoryViewResponse
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** A paginated list body; only the page's items are read. */
data class PagedResponse<T>(
    @SerializedName("results") val results: List<T>? = null,
)

/** The Retrofit side of the backend that the feed and marketplace view models call. */
interface CalteroApiService {
    @GET("posts/")
    suspend fun getPosts(@Query("page") page: Int, @Query("page_size") limit: Int): Response<PagedResponse<PostDto>>

    @GET("stories/")
    suspend fun getStories(@Query("page") page: Int, @Query("page_size") limit: Int): Response<PagedResponse<StoryDto>>

    @POST("posts/{id}/like/")
    suspend fun likePost(@Path("id") postId: Int): Response<LikeResponse>

    @POST("posts/{id}/unlike/")
    suspend fun unlikePost(@Path("id") postId: Int): Response<LikeResponse>

    @POST("posts/{id}/save/")
    suspend fun savePost(@Path("id") postId: Int): Response<SaveResponse>

    @POST("posts/{id}/unsave/")
    suspend fun unsavePost(@Path("id") postId: Int): Response<SaveResponse>

    @POST("stories/{id}/view/")
    suspend fun markStoryViewed(@Path("id") storyId: Int): Response<StoryViewResponse>

    @GET("products/")
    suspend fun getProducts(
        @Query("page_size") pageSize: Int,
        @Query("page") page: Int,
        @Query("seller") sellerUsername: String?,
    ): Response<PagedResponse<ProductDto>>
}
