package com.caltero.app

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.util.Log
import java.io.File
import java.io.IOException

/**
 * Helper class to handle voice note recording and playback using Android MediaRecorder/MediaPlayer framework.
 */
class AudioRecorderHelper {

    companion object {
        private const val TAG = "AudioRecorderHelper"
    }

    interface PlaybackListener {
        fun onPlaybackCompleted()
    }

    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
private var currentAudioFile: File? = null
    private var isRecordingInternal = false

    /**
     * Starts recording audio to an internal cache file.
     */
    fun startRecording(context: Context): File? {
        return try {
            val cacheDir = File(context.cacheDir, "voice_notes")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }

            // Each call makes a new uniquely named file under cache/voice_notes; earlier
            // recordings are not deleted here.
            currentAudioFile = File.createTempFile("voice_", ".m4a", cacheDir)

            // MediaRecorder requires this order: source, then format, then encoder and its
            // settings, then output file, then prepare, then start.
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // 64 kbps AAC at 44.1 kHz is about 8 KB of audio per second, so a one-minute note
                // is roughly 480 KB.
                setAudioEncodingBitRate(64000)
                setAudioSamplingRate(44100)
setOutputFile(currentAudioFile?.absolutePath)
                prepare()
                start()
            }

            isRecordingInternal = true
            currentAudioFile
        } catch (e: IOException) {
            Log.e(TAG, "Failed to start recording voice note", e)
            // Only IOException is caught here; a start() failure throws IllegalStateException,
            // which reaches the caller.
            releaseRecorder()
            null
        }
    }

    /**
     * Stops the active recording and returns the generated audio file.
     */
    fun stopRecording(): File? {
        // Returns null when nothing is recording, so a second call after a stop yields null rather
        // than the earlier file.
        if (recorder == null || !isRecordingInternal) return null

        // stop() throws a RuntimeException when no valid audio was captured, such as a stop right
        // after start; it is logged and the file is still returned.
        recorder?.apply {
            try {
                stop()
            } catch (e: RuntimeException) {
                Log.e(TAG, "Failed to stop recording cleanly", e)
            }
        }
        // Release the recorder whether or not stop succeeded, so the microphone is freed on every
        // path.
        releaseRecorder()
        isRecordingInternal = false
        return currentAudioFile
    }

    /**
     * Starts audio recording to a specific file path.
     */
    fun startRecording(path: String): Boolean {
        return try {
            // The caller's path is used as given; its parent directory must already exist.
            currentAudioFile = File(path)
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(64000)
                setAudioSamplingRate(44100)
                setOutputFile(currentAudioFile?.absolutePath)
                prepare()
                start()
            }
            isRecordingInternal = true
            true
        } catch (e: IOException) {
            Log.e(TAG, "Failed to start recording voice note", e)
            releaseRecorder()
            false
        }
    }

    /**
     * Plays a local audio file and triggers callback upon completion.
     */
    @JvmOverloads
    fun playAudio(file: File?, listener: PlaybackListener? = null) {
        // Any current playback is released first, so only one player is live at a time.
        stopPlayback()
        if (file == null || !file.exists()) return
        try {
            player = MediaPlayer().apply {
                setDataSource(file.absolutePath)
                // On completion the player is released before the listener runs, so the listener
                // may start new playback.
                setOnCompletionListener {
                    stopPlayback()
                    listener?.onPlaybackCompleted()
                }
                prepare()
                start()
            }
        } catch (e: IOException) {
            Log.e(TAG, "Audio playback error", e)
            stopPlayback()
        }
    }

    /**
     * Plays an audio file from path string.
     */
    @JvmOverloads
    fun playAudio(path: String?, listener: PlaybackListener? = null) {
        if (path == null) return
        playAudio(File(path), listener)
    }

    fun stopPlayback() {
        // stop() and release() errors are swallowed so that cleanup always reaches the null
        // assignment.
        player?.apply {
            try {
                if (isPlaying) {
                    stop()
                }
                release()
            } catch (e: Exception) {
                // Ignore
            }
        }
        player = null
    }

    private fun releaseRecorder() {
        recorder?.apply {
            try {
                release()
            } catch (e: Exception) {
                // ignore
            }
        }
        recorder = null
    }

    fun isRecording(): Boolean = isRecordingInternal

    /**
     * Call when the owner is destroyed so that neither the player nor the recorder is left holding
     * a system resource.
     */
    fun release() {
        stopPlayback()
        releaseRecorder()
    }
}
