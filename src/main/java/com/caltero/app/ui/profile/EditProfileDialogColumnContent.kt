package com.caltero.app.ui.profile

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.caltero.app.R
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Column scope content for [EditProfileDialog]. */
@Suppress("LongParameterList")
internal class EditProfileDialogColumnContent(
    private val onDismiss: () -> Unit,
    private val photoPickerLauncher: ManagedActivityResultLauncher<
        String,
        Uri?,
    >,
    private val context: Context,
    private val user: User,
    private val selectedImageUri: MutableState<Uri?>,
    private val businessName: MutableState<String>,
    private val province: MutableState<String>,
    private val city: MutableState<String>,
    private val bio: MutableState<String>,
    private val isSaving: MutableState<Boolean>,
    private val repo: CalteroRepository,
    private val onSaved: () -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        // The column scrolls, so the fields and the save button stay reachable when the keyboard
        // or a small screen cuts the height.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onDismiss) { Text("انصراف", color = CalteroUiUx.text2) }
                Text("ویرایش مشخصات کاربری", fontWeight = FontWeight.Bold, color = Color.White, fontSize = 16.sp)
            }
            Box(
                modifier =
                    Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .background(CalteroUiUx.cardBgDark)
                        .border(1.dp, CalteroUiUx.borderDark, CircleShape)
                        .align(Alignment.CenterHorizontally)
                        .clickable { photoPickerLauncher.launch("image/*") },
                contentAlignment = Alignment.Center,
            ) {
                // A freshly picked URI takes priority over the stored avatar. This lets the
                // preview show the pick before it is uploaded.
                val displayUri =
                    selectedImageUri.value
                if (displayUri != null) {
                    AsyncImage(
                        model = ImageRequest.Builder(context).data(displayUri).crossfade(true).build(),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else if (user.avatarUrl.isNotEmpty()) {
                    AsyncImage(
                        model = ImageRequest.Builder(context).data(user.avatarUrl).crossfade(true).build(),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(painterResource(R.drawable.ic_user_circle), "", tint = CalteroUiUx.text2)
                }
            }
            Text(
                "جهت تغییر تصویر روی عکس کلیک کنید",
                color = CalteroUiUx.text3,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = businessName.value,
                onValueChange = { businessName.value = it },
                label = { Text("نام کسب‌وکار") },
                placeholder = { Text("مثلاً کافه سحر") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors =
                    OutlinedTextFieldDefaults.colors(
                        focusedTextColor = CalteroUiUx.text1,
                        unfocusedTextColor = CalteroUiUx.text1,
                        focusedBorderColor = CalteroUiUx.purple,
                        unfocusedBorderColor = CalteroUiUx.borderDark,
                    ),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both location fields use weight 1f, so they split the row width equally
                // regardless of their content.
                OutlinedTextField(
                    value = province.value,
                    onValueChange = { province.value = it },
                    label = { Text("استان") },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    colors =
                        OutlinedTextFieldDefaults.colors(
                            focusedTextColor = CalteroUiUx.text1,
                            unfocusedTextColor = CalteroUiUx.text1,
                            focusedBorderColor = CalteroUiUx.purple,
                            unfocusedBorderColor = CalteroUiUx.borderDark,
                        ),
                )
                OutlinedTextField(
                    value = city.value,
                    onValueChange = { city.value = it },
                    label = { Text("شهر") },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    colors =
                        OutlinedTextFieldDefaults.colors(
                            focusedTextColor = CalteroUiUx.text1,
                            unfocusedTextColor = CalteroUiUx.text1,
                            focusedBorderColor = CalteroUiUx.purple,
                            unfocusedBorderColor = CalteroUiUx.borderDark,
                        ),
                )
            }
            // Multi-line input is capped at three visible lines. Longer text scrolls inside the
            // field; it is not truncated.
            OutlinedTextField(
                value = bio.value,
                onValueChange = { bio.value = it },
                label = { Text("بیوگرافی کوتاه") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = false,
                maxLines = 3,
                colors =
                    OutlinedTextFieldDefaults.colors(
                        focusedTextColor = CalteroUiUx.text1,
                        unfocusedTextColor = CalteroUiUx.text1,
                        focusedBorderColor = CalteroUiUx.purple,
                        unfocusedBorderColor = CalteroUiUx.borderDark,
                    ),
            )
            Button(
                onClick = {
                    if (!isSaving.value) {
                        // The flag is set synchronously, before launching, and the button is
                        // disabled while it holds. Together these stop a fast second tap from
                        // starting a duplicate save.
                        isSaving.value = true
                        // Runs on a new scope that is not tied to the dialog, so the upload and
                        // save keep going after the dialog leaves composition. The state writes
                        // and onSaved still happen after that point.
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                // The upload must finish before the profile update, because its
                                // result becomes the avatar field. If the upload throws, the
                                // profile text is not saved either.
                                val newAvatar =
                                    if (selectedImageUri.value != null) {
                                        // The value is read a second time here. If
                                        // selectedImageUri changes between the null check and this
                                        // read, the !! can throw. The finally block below still
                                        // clears isSaving in that case.
                                        repo.uploadAvatar(context, selectedImageUri.value!!)
                                    } else {
                                        // When no new image was picked, the existing avatar URL is
                                        // passed through unchanged, which may be empty. Because of
                                        // this, saving without picking never clears the avatar.
                                        user.avatarUrl
                                    }
                                // Every field is trimmed before sending, so whitespace-only input
                                // is stored as an empty string.
                                repo.updateUserProfile(
                                    bizName = businessName.value.trim(),
                                    bio = bio.value.trim(),
                                    cityName = city.value.trim(),
                                    provinceName = province.value.trim(),
                                    avatar = newAvatar,
                                )
                            } finally {
                                // This runs in the finally block, so the button is re-enabled on
                                // both success and exception. Any exception is still rethrown
                                // after onSaved runs, so the caller hears "saved" even when the
                                // upload or update failed.
                                isSaving.value = false
                                // Switches to Main before calling onSaved, because that callback
                                // usually dismisses the dialog or touches UI. isSaving is written
                                // just above on the IO thread, which Compose snapshot state
                                // accepts.
                                withContext(Dispatchers.Main) { onSaved() }
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CalteroUiUx.purple),
                enabled = !isSaving.value,
            ) {
                // The spinner replaces the label while a save is in flight. It mirrors the same
                // flag that disables the button.
                if (isSaving.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("ذخیره تغییرات", fontWeight = FontWeight.Bold, color = Color.White)
                }
            }
        }
    }
}
