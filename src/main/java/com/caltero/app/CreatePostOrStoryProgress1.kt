package com.caltero.app

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Invoked with per-file byte counts; only bytesDone is forwarded, and the shared refs let several
 * files add up to one overall percentage.
 */
internal class CreatePostOrStoryProgress1(private val completedBytes: Ref.LongRef, private val totalAllBytes: Long, private val lastReportedProgress: Ref.IntRef, private val client: CalteroApiClient, private val onProgress: (Int) -> Unit) : Lambda<Unit>(2), Function2<Long, Long, Unit> { override fun invoke(bytesDone: Long, bytesTotal: Long) { client.reportSmoothProgress(completedBytes, totalAllBytes,lastReportedProgress, client, onProgress, bytesDone.toLong()) }   }
