package com.caltero.app.ui.profile

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.caltero.app.repository.CalteroRepository

/**
 * Holds the state holders themselves rather than their values, so a save reads whatever the fields
 * contain when clicked.
 */
private class SaveChangesAction(
    private val context: Context,
    private val repo: CalteroRepository,
    private val isSaving: MutableState<Boolean>,
    private val selectedImageUri: MutableState<Uri?>,
    private val businessName: MutableState<String>,
    private val bio: MutableState<String>,
    private val city: MutableState<String>,
    private val province: MutableState<String>,
    private val onSaved: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // All work, including isSaving handling and calling onSaved, is delegated to saveChanges.
        saveChanges(
            context = context,
            repo = repo,
            isSaving = isSaving,
            selectedImageUri = selectedImageUri,
            businessName = businessName,
            bio = bio,
            city = city,
            province = province,
            onSaved = onSaved
        )
    }
}
