package com.caltero.app.ui.premium

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx
import org.json.JSONObject

@Composable
fun PremiumScreen(repository: CalteroRepository,onNavigateBack:()->Unit,onNavigateWallet:()->Unit={}) {
    val context = LocalContext.current
    var plans by remember { mutableStateOf<List<PremiumPlan>>(emptyList()) }
    var benefits by remember { mutableStateOf<List<PremiumBenefit>>(emptyList()) }
    var selectedPlanId by remember { mutableStateOf("") }
    // Only "wallet" or "gateway" are used; any value other than "wallet" takes the gateway branch
    // when buying.
    var paymentMethod by remember { mutableStateOf("wallet") } // wallet | gateway
    var walletBalance by remember { mutableStateOf(0L) }
    var isActive by remember { mutableStateOf(false) }
    var remainingDays by remember { mutableStateOf(0) }
    var isLoading by remember { mutableStateOf(true) }
    var isBusy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var success by remember { mutableStateOf<String?>(null) }

    // The callbacks write Compose state directly, so the client must deliver them on a thread
    // where snapshot writes are allowed. The load path never clears error, so a failure stays
    // visible until the next purchase attempt.
    fun load() {
        isLoading = true
        repository.api.getPremiumPlans(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Loading ends before parsing, so malformed entries in the reply still show the
                // screen; missing arrays just leave the lists empty.
                isLoading = false
                // Plans
                val pArr = result.optJSONArray("plans")
                val pList = mutableListOf<PremiumPlan>()
                // Non-object entries are skipped. Missing fields fall back to defaults: 30 days,
                // price 0, empty labels and not featured.
                if (pArr != null) for (i in 0 until pArr.length()) { pArr.optJSONObject(i)?.let {
                    pList.add(PremiumPlan(it.optString("id"),it.optString("title"),it.optInt("duration_days",30),
                        it.optLong("price_toman",0),it.optLong("price_rial",0),
                        it.optString("monthly_equivalent",""),it.optString("discount_label",""),
                        it.optBoolean("featured",false)))
                }}
                plans = pList
                // Keep the user's choice across reloads; only reset when nothing is chosen or the
                // chosen id is no longer in the list. The fallback order is the first featured
                // plan, then the first plan, then "" when the list is empty, which leaves the buy
                // button disabled.
                if (selectedPlanId.isBlank() || pList.none{it.id == selectedPlanId})
                    selectedPlanId = pList.firstOrNull{it.featured}?.id ?: pList.firstOrNull()?.id ?: ""
                // Benefits
                val bArr = result.optJSONArray("benefits")
                val bList = mutableListOf<PremiumBenefit>()
                if (bArr != null) for (i in 0 until bArr.length()) { bArr.optJSONObject(i)?.let {
                    bList.add(PremiumBenefit(it.optString("icon"),it.optString("title"),it.optString("desc")))
                }}
                benefits = bList
                // User
                result.optJSONObject("user")?.let {
                    isActive = it.optBoolean("is_active",false)
                    remainingDays = it.optInt("remaining_days",0)
                    walletBalance = it.optLong("wallet_balance",0)
                }
            }
            // On failure the lists stay empty, so the screen shows no plans and the buy button
            // stays disabled.
            override fun onError(msg: String) { isLoading = false; error = msg }
        })
    }
    // Keyed on Unit, so plans are fetched once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) { load() }

    // Derived on each recomposition, so it is null whenever selectedPlanId does not match a loaded
    // plan, including the "" case.
    val selectedPlan = plans.firstOrNull{it.id == selectedPlanId}

    Box(Modifier.fillMaxSize().background(CalteroUiUx.bg).statusBarsPadding()) {
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CalteroUiUx.gold)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 30.dp)) {
                // Top bar
                item {
                    Row(Modifier.fillMaxWidth().padding(horizontal=14.dp,vertical=10.dp), verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = onNavigateBack, Modifier.size(36.dp).background(CalteroUiUx.surface,CircleShape)){
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight,null,tint=CalteroUiUx.text,modifier=Modifier.size(20.dp))}
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)){
                            Text("اشتراک پریمیوم", color=CalteroUiUx.text, fontSize=14.sp, fontWeight=FontWeight.Black)
                            Text("قدرت تصمیم‌سازی مربی", color=CalteroUiUx.textMuted, fontSize=9.5.sp, fontWeight=FontWeight.SemiBold)
                        }
                    }
                }
                // Hero
                item {
                    CalteroCard(Modifier.fillMaxWidth().padding(horizontal=14.dp), background = CalteroUiUx.bg3, contentPadding = PaddingValues(16.dp)) {
                        Box(Modifier.fillMaxWidth().background(Brush.radialGradient(listOf(CalteroUiUx.gold.copy(.2f), Color.Transparent)), RoundedCornerShape(22.dp)).padding(16.dp)) {
                            Column {
                                Text("با اشتراک پریمیوم، فراتر از نوتیفیکیشن، نظر مربی در چت به‌موقع نمایش داده می‌شود.", color=CalteroUiUx.text, fontSize=11.5.sp, fontWeight=FontWeight.SemiBold, lineHeight=20.sp)
                                Spacer(Modifier.height(8.dp))
                                Text(if(isActive) "اشتراک فعال - ${remainingDays} روز باقی‌مانده" else "هنوز اشتراک فعالی ندارید", color=if(isActive)CalteroUiUx.success else CalteroUiUx.gold, fontSize=10.sp, fontWeight=FontWeight.ExtraBold)
                            }
                        }
                    }
                }
                // Wallet balance
                item {
                    CalteroCard(Modifier.fillMaxWidth().padding(horizontal=14.dp), background = CalteroUiUx.surface, contentPadding = PaddingValues(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)){
                                Text("مانده کیف پول", color=CalteroUiUx.textMuted, fontSize=9.sp, fontWeight=FontWeight.SemiBold)
                                Text("${formatPrice(walletBalance)} تومان", color=CalteroUiUx.text, fontSize=14.sp, fontWeight=FontWeight.Black)
                            }
                            OutlinedButton(onClick=onNavigateWallet, shape=RoundedCornerShape(14.dp), border=BorderStroke(1.dp,CalteroUiUx.stroke), colors=ButtonDefaults.outlinedButtonColors(contentColor=CalteroUiUx.text)){
                                Text("مدیریت کیف پول", fontSize=10.sp, fontWeight=FontWeight.ExtraBold)}
                        }
                    }
                }
                // Benefits
                items(benefits.size) { i ->
                    val b = benefits[i]
                    CalteroCard(Modifier.fillMaxWidth().padding(horizontal=14.dp), background=CalteroUiUx.surface, contentPadding=PaddingValues(12.dp)) {
                        Row(verticalAlignment=Alignment.CenterVertically) {
                            Box(Modifier.size(36.dp).background(CalteroUiUx.gold.copy(.14f),CircleShape).border(1.dp,CalteroUiUx.gold.copy(.8f),CircleShape), contentAlignment=Alignment.Center){
                                Icon(benefitIcon(b.icon),null,tint=CalteroUiUx.gold,modifier=Modifier.size(14.dp))}
                            Spacer(Modifier.width(8.dp))
                            Column(Modifier.weight(1f)){
                                Text(b.title,color=CalteroUiUx.text,fontSize=10.5.sp,fontWeight=FontWeight.ExtraBold)
                                Text(b.desc,color=CalteroUiUx.textMuted,fontSize=8.5.sp,fontWeight=FontWeight.SemiBold,lineHeight=14.sp)
                            }
                        }
                    }
                }
                // Plans header
                item { Text("پلن‌های اشتراک", color=CalteroUiUx.text,fontSize=10.5.sp,fontWeight=FontWeight.ExtraBold,modifier=Modifier.padding(horizontal=14.dp,vertical=4.dp)) }
                // Plans
                items(plans.size) { i ->
                    val p = plans[i]
                    val isSel = selectedPlanId == p.id
                    // The border is drawn before clip and background, so the selected 2dp gold
                    // outline sits on the same rounded shape as the fill. Tapping a card only
                    // changes the selection and triggers no request.
                    Box(Modifier.fillMaxWidth().padding(horizontal=14.dp).border(if(isSel)2.dp else 1.dp, if(isSel)CalteroUiUx.gold else CalteroUiUx.stroke, RoundedCornerShape(CalteroUiUx.radiusLg)).clip(RoundedCornerShape(CalteroUiUx.radiusLg)).background(CalteroUiUx.surface).clickable{selectedPlanId=p.id}.padding(12.dp)) {
                        Column {
                            Row(Modifier.fillMaxWidth(), verticalAlignment=Alignment.CenterVertically) {
                                // A 999dp corner radius is larger than any badge height, so the
                                // badge always renders as a pill.
                                Box(Modifier.border(1.dp,CalteroUiUx.gold.copy(.7f),RoundedCornerShape(999.dp)).background(CalteroUiUx.gold.copy(.14f),RoundedCornerShape(999.dp)).padding(horizontal=8.dp,vertical=3.dp)) {
                                    Text(p.title,color=CalteroUiUx.gold,fontSize=8.5.sp,fontWeight=FontWeight.Black)
                                }
                                Spacer(Modifier.weight(1f))
                                if (p.discountLabel.isNotBlank()) {
                                    Box(Modifier.background(CalteroUiUx.primary.copy(.16f),CircleShape).border(1.dp,CalteroUiUx.primary.copy(.7f),CircleShape).padding(horizontal=8.dp,vertical=3.dp)) {
                                        Text(p.discountLabel,color=CalteroUiUx.textMuted,fontSize=7.sp,fontWeight=FontWeight.Black)
                                    }
                                }
                            }
                            Spacer(Modifier.height(6.dp))
                            Row(Modifier.fillMaxWidth(), verticalAlignment=Alignment.CenterVertically){
                                Text("${formatPrice(p.priceToman)} تومان", color=CalteroUiUx.text,fontSize=12.sp,fontWeight=FontWeight.Black)
                                // The leading space and the 4dp spacer both separate the monthly
                                // text from the price; the monthly text is shown only when the
                                // server sends it.
                                if(p.monthlyEquivalent.isNotBlank()){Spacer(Modifier.width(4.dp));Text(" ${p.monthlyEquivalent}",color=CalteroUiUx.textMuted,fontSize=8.sp)}
                                Spacer(Modifier.weight(1f))
                                // Select radio
                                Box(Modifier.size(18.dp).background(if(isSel)CalteroUiUx.gold else CalteroUiUx.bg,CircleShape).border(1.dp,if(isSel)CalteroUiUx.gold else CalteroUiUx.stroke,CircleShape),contentAlignment=Alignment.Center){
                                    if(isSel)Icon(Icons.Default.Check,null,tint=CalteroUiUx.bg,modifier=Modifier.size(12.dp))
                                }
                            }
                        }
                    }
                }
                // Payment method selector
                item {
                    Column(Modifier.fillMaxWidth().padding(horizontal=14.dp,vertical=4.dp)) {
                        Text("روش پرداخت",color=CalteroUiUx.text,fontSize=10.sp,fontWeight=FontWeight.Black)
                        Spacer(Modifier.height(6.dp))
                        Row(Modifier.fillMaxWidth().background(CalteroUiUx.surface,RoundedCornerShape(16.dp)).border(1.dp,CalteroUiUx.stroke,RoundedCornerShape(16.dp)).padding(4.dp)) {
                            PaymentTab("کیف پول نظاره",paymentMethod=="wallet",Modifier.weight(1f)){paymentMethod="wallet"}
                            PaymentTab("درگاه زرین‌پال",paymentMethod=="gateway",Modifier.weight(1f)){paymentMethod="gateway"}
                        }
                    }
                }
                // Error / Success
                item {
                    error?.let { Text(it,color=CalteroUiUx.danger,fontSize=9.5.sp,fontWeight=FontWeight.Bold,modifier=Modifier.padding(horizontal=14.dp,vertical=4.dp)) }
                    success?.let { Text(it,color=CalteroUiUx.success,fontSize=9.5.sp,fontWeight=FontWeight.Bold,modifier=Modifier.padding(horizontal=14.dp,vertical=4.dp)) }
                }
                // Buy button
                item {
                    // selectedPlan is read from this composition's snapshot; the null check
                    // repeats the enabled condition because the click can arrive before
                    // recomposition.
                    Button(onClick={
                        if(selectedPlan==null){error="پلنی انتخاب نشده"; return@Button}
                        isBusy=true;error=null;success=null
                        if(paymentMethod=="wallet") {
                            repository.api.payPremiumWallet(selectedPlan.id, object:CalteroApiClient.Callback<JSONObject>{
                                // The wallet path marks the subscription active locally right
                                // away; the buy button then disables itself through the isActive
                                // check.
                                override fun onSuccess(r:JSONObject){isBusy=false;success="اشتراک پریمیوم با موفقیت فعال شد."
                                    isActive=true
                                    // Fields missing from the reply keep their current values
                                    // instead of falling back to zero, so a bare success still
                                    // shows the old count and balance.
                                    remainingDays=r.optInt("remaining_days",remainingDays)
                                    walletBalance=r.optLong("wallet_balance",walletBalance)}
                                override fun onError(msg:String){isBusy=false;error=msg}
                            })
                        } else {
                            repository.api.initiatePremiumGateway(selectedPlan.id, object:CalteroApiClient.Callback<JSONObject>{
                                override fun onSuccess(r:JSONObject){isBusy=false
                                    // A blank or missing payment_url ends the call with isBusy
                                    // cleared but no message and no navigation, so the user sees
                                    // nothing happen.
                                    r.optString("payment_url").takeIf{it.isNotBlank()}?.let{url->
                                        context.startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(url)))
                                        success="در حال انتقال به درگاه..."}
                                }
                                override fun onError(msg:String){isBusy=false;error=msg}
                            })
                        }
                    }, Modifier.fillMaxWidth().padding(horizontal=14.dp,vertical=8.dp).height(48.dp),
                        enabled=!isBusy&&selectedPlan!=null&&!isActive,
                        shape=RoundedCornerShape(16.dp),
                        contentPadding=PaddingValues()
                    ) {
                        Box(Modifier.fillMaxSize().background(CalteroUiUx.goldGradient,RoundedCornerShape(16.dp)),contentAlignment=Alignment.Center){
                            // While busy, the spinner replaces the label, so the button keeps its
                            // height.
                            if(isBusy)CircularProgressIndicator(Modifier.size(18.dp),color=CalteroUiUx.bg,strokeWidth=2.dp)
                            else Text(if(isActive)"اشتراک فعال است" else "خرید اشتراک (${if(paymentMethod=="wallet")"کیف پول" else "درگاه"})",color=CalteroUiUx.bg,fontSize=11.5.sp,fontWeight=FontWeight.Black)
                        }
                    }
                }
                // Trust note
                item {
                    CalteroCard(Modifier.fillMaxWidth().padding(horizontal=14.dp,vertical=4.dp),background=CalteroUiUx.bg3,contentPadding=PaddingValues(10.dp)){
                        Row{Icon(Icons.Default.Info,null,tint=CalteroUiUx.primary,modifier=Modifier.size(13.dp));Spacer(Modifier.width(6.dp));Text("برای پرداخت امن زرین‌پال ابتدا باید وارد حساب کاربری شده باشید. پس از خرید، باکس تعامل مربی در چت فعال می‌شود.",color=CalteroUiUx.textMuted,fontSize=8.5.sp,fontWeight=FontWeight.SemiBold,lineHeight=14.sp)}
                    }
                }
            }
        }
    }
}

@Composable
private fun PaymentTab(label:String,selected:Boolean,modifier:Modifier=Modifier,onClick:()->Unit){
    // Clip is applied before the background and the click so that both the fill and the ripple
    // follow the rounded 14dp shape.
    Box(modifier.height(42.dp).clip(RoundedCornerShape(14.dp)).background(if(selected)CalteroUiUx.primary else Color.Transparent).clickable(onClick=onClick),contentAlignment=Alignment.Center){
        Text(label,color=if(selected)Color.White else CalteroUiUx.textMuted,fontSize=11.5.sp,fontWeight=FontWeight.Bold)}
}

/**
 * Unknown or empty icon names fall back to the Star icon, so a new server value never breaks
 * rendering. "eye" also maps to Star.
 */
private fun benefitIcon(name:String): ImageVector =when(name){"eye"->Icons.Default.Star;"support"->Icons.Default.SupportAgent;"badge"->Icons.Default.Verified;"trend"->Icons.Default.TrendingUp;else->Icons.Default.Star}
/**
 * Uses the default locale's grouping separator, for example 1500000 becomes "1,500,000" in an
 * English locale.
 */
private fun formatPrice(v:Long)="%,d".format(v)
