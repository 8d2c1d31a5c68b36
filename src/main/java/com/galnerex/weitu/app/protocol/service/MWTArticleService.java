package com.galnerex.weitu.app.protocol.service;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 文章 (Retrofit, created by MWTRestManager)
 */
public interface MWTArticleService {

	/** 用户可以发文章的分类 */
	@GET("/articleSys/category4user")
	void fetchMWTUserArticleCategory(Callback<Category> callback);

	/** 头条的文章分类 */
	@GET("/articleSys/category4user")
	void fetchMWTNewArticleCategory(Callback<Category> callback);

	/** 两个分类下的文章，第一页 */
	@GET("/articleSys/list")
	void fetchNewFoundActicles1(@Query("categoryId") int categoryId,
			@Query("categoryId2") int categoryId2, @Query("pageSize") int pageSize,
			Callback<MWTNewArticleData> callback);

	/** 下一页：prefix 为上一页最后一篇文章的 id */
	@GET("/articleSys/list")
	void fetchNewFoundActicles(@Query("categoryId") int categoryId,
			@Query("categoryId2") int categoryId2, @Query("prefix") int prefix,
			@Query("pageSize") int pageSize, Callback<MWTNewArticleData> callback);
}
