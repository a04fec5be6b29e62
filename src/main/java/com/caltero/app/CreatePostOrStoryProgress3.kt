package com.caltero.app

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Same as the first progress callback: bytesDone is forwarded into the shared counters, and
 * bytesTotal is ignored.
 */
internal class CreatePostOrStoryProgress3(private val completedBytes: Ref.LongRef, private val totalAllBytes: Long, private val lastReportedProgress: Ref.IntRef, private val client: CalteroApiClient, private val onProgress: (Int) -> Unit) : Lambda<Unit>(2), Function2<Long, Long, Unit> { override fun invoke(bytesDone: Long, bytesTotal: Long) { client.reportSmoothProgress(completedBytes, totalAllBytes,lastReportedProgress, client, onProgress, bytesDone.toLong()) }   }
