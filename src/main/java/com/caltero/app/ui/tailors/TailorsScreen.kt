package com.caltero.app.ui.tailors

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.common.VerifyBadge
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * The tailors directory: search by name, skill or city, pick a city and a skill, and from each
 * tailor's card open the profile, order from the tailor or chat with them.
 */
@Composable
fun TailorsScreen(
    repository: CalteroRepository,
    onOpenTailorProfile: (Tailor) -> Unit,
    onOrderWithTailor: (Tailor) -> Unit,
    onChatWithTailor: (Tailor) -> Unit,
) {
    val query = remember { mutableStateOf("") }
    val selectedCity = remember { mutableStateOf<String?>(null) }
    val selectedSkill = remember { mutableStateOf<String?>(null) }
    val showCityPicker = remember { mutableStateOf(false) }
    val showSkillPicker = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val tailors = remember { mutableStateOf<List<Tailor>>(emptyList()) }
    // Every city and skill seen so far, so picking one doesn't shrink the picker to it.
    val cities = remember { mutableStateOf<Set<String>>(emptySet()) }
    val skills = remember { mutableStateOf<Set<String>>(emptySet()) }

    LaunchedEffect(selectedCity.value, query.value) {
        isLoading.value = true
        repository.fetchTailors(city = selectedCity.value, query = query.value.ifBlank { null }, budget = 0) { result, error ->
            TailorsLoadedCallback(isLoading, tailors)(result, error)
            result?.let { list ->
                cities.value = cities.value + list.map { it.city }.filter { it.isNotBlank() }
                skills.value = skills.value + list.flatMap { it.skills }
            }
        }
    }
    val shown = tailors.value.filter { tailor -> selectedSkill.value.let { it == null || it in tailor.skills } }

    Column(Modifier.fillMaxSize().background(CalteroUiUx.bg).statusBarsPadding()) {
        Text(
            "خیاطان نژوا", color = CalteroUiUx.textMain, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(16.dp),
        )
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            placeholder = ComposableSingletonsTailorsScreen.lambda_8,
            leadingIcon = ComposableSingletonsTailorsScreen.lambda_9,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { showCityPicker.value = true }) {
                Text(selectedCity.value ?: "همه شهرها", color = CalteroUiUx.textMain)
            }
            TextButton(onClick = { showSkillPicker.value = true }) {
                Text(selectedSkill.value ?: "همه مهارت‌ها", color = CalteroUiUx.textMain)
            }
            Spacer(Modifier.weight(1f))
            if (selectedCity.value != null || selectedSkill.value != null || query.value.isNotEmpty()) {
                TextButton(onClick = { clearFilters(query, selectedCity, selectedSkill) }, content = ComposableSingletonsTailorsScreen.lambda_10)
            }
        }
        when {
            isLoading.value && shown.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CalteroUiUx.primary)
            }
            shown.isEmpty() -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text("خیاطی با این مشخصات پیدا نشد", color = CalteroUiUx.textMuted)
                TextButton(onClick = { clearFilters(query, selectedCity, selectedSkill) }, content = ComposableSingletonsTailorsScreen.lambda_1)
            }
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                val item = TailorItemContent(shown, onOpenTailorProfile, onOrderWithTailor, onChatWithTailor)
                items(
                    count = shown.size,
                    key = { TailorIdSelector(shown[it]) ?: it },
                    contentType = ItemContentTypeAt(DefaultContentType, shown),
                ) { item(this, it) }
            }
        }
    }

    if (showCityPicker.value) {
        PickerDialog(
            title = ComposableSingletonsTailorsScreen.lambda_3,
            options = cities.value.sorted(),
            onAll = ClearCitySelection(selectedCity, showCityPicker),
            allLabel = ComposableSingletonsTailorsScreen.lambda_4,
            onClose = CloseCityPicker(showCityPicker),
            closeLabel = ComposableSingletonsTailorsScreen.lambda_5,
            onPick = { SelectCity(it, selectedCity, showCityPicker)() },
            label = { city -> CityTextButtonLabel(city, selectedCity)(this) },
        )
    }
    if (showSkillPicker.value) {
        PickerDialog(
            title = ComposableSingletonsTailorsScreen.lambda_6,
            options = skills.value.sorted(),
            onAll = ClearSkillSelection(selectedSkill, showSkillPicker),
            allLabel = ComposableSingletonsTailorsScreen.lambda_7,
            onClose = CloseSkillPicker(showSkillPicker),
            closeLabel = ComposableSingletonsTailorsScreen.lambda_2,
            onPick = { SelectSkill(it, selectedSkill, showSkillPicker)() },
            label = { skill -> SkillTextButtonLabel(skill, selectedSkill)(this) },
        )
    }
}

private fun clearFilters(query: MutableState<String>, city: MutableState<String?>, skill: MutableState<String?>) {
    query.value = ""
    city.value = null
    skill.value = null
}

@Composable
private fun PickerDialog(
    title: @Composable () -> Unit,
    options: List<String>,
    onAll: () -> Unit,
    allLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    onClose: () -> Unit,
    closeLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    onPick: (String) -> Unit,
    label: @Composable androidx.compose.foundation.layout.RowScope.(String) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onClose,
        title = title,
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                options.forEach { option -> TextButton(onClick = { onPick(option) }) { label(option) } }
            }
        },
        confirmButton = { TextButton(onClick = onAll, content = allLabel) },
        dismissButton = { TextButton(onClick = onClose, content = closeLabel) },
        containerColor = CalteroUiUx.surfaceCard,
    )
}

/** One tailor: avatar, name with badge, city and rating; tapping opens the profile. */
@Composable
fun TailorCard(tailor: Tailor, onClick: () -> Unit, onOrderClick: () -> Unit, onChatClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(CalteroUiUx.radiusLg)).background(CalteroUiUx.surfaceCard)
            .clickable(onClick = onClick).padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(48.dp).clip(CircleShape).background(CalteroUiUx.surfaceInput)) {
                if (tailor.avatarUrl.isNotBlank()) {
                    AsyncImage(model = tailor.avatarUrl, contentDescription = tailor.businessName, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tailor.businessName, color = CalteroUiUx.textMain, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    Spacer(Modifier.width(4.dp))
                    VerifyBadge(tailor.isVerified, tailor.isVerifiedTailor, tailor.isPremium, tailor.badgeType)
                }
                Text("@${tailor.username} · ${tailor.city}", color = CalteroUiUx.textMuted, fontSize = 12.sp)
                Text("★ ${"%.1f".format(tailor.rating)} · ${tailor.deliveryDays}", color = CalteroUiUx.gold, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.size(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onOrderClick, modifier = Modifier.weight(1f), content = ComposableSingletonsTailorsScreen.lambda_11)
            Button(onClick = onChatClick, modifier = Modifier.weight(1f), content = ComposableSingletonsTailorsScreen.lambda_12)
        }
    }
}
