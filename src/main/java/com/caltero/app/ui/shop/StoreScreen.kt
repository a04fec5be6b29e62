package com.caltero.app.ui.shop

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caltero.app.models.Product
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroUiUx
import java.text.NumberFormat
import java.util.Locale

/**
 * The store: every product in a grid. A product's card opens its sheet, which leads to the
 * product's page or puts it in the cart; the header leads to the cart.
 */
@Composable
fun StoreScreen(
    repository: CalteroRepository,
    onNavigateProductDetail: (Int) -> Unit,
    onNavigateCart: () -> Unit,
) {
    val context = LocalContext.current
    val isLoading = remember { mutableStateOf(true) }
    val products = remember { mutableStateOf<List<Product>>(emptyList()) }
    val selectedProductForSheet = remember { mutableStateOf<Product?>(null) }

    LaunchedEffect(Unit) { repository.api.getProducts(ShopProductsCallback(isLoading, products)) }

    Column(Modifier.fillMaxSize().background(CalteroUiUx.bg).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("فروشگاه نژوا", color = CalteroUiUx.textMain, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onNavigateCart) {
                Icon(CalteroIcons.Cart, contentDescription = "سبد خرید", tint = CalteroUiUx.textMain)
            }
        }
        when {
            isLoading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CalteroUiUx.primary)
            }
            products.value.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("هنوز محصولی در فروشگاه نیست", color = CalteroUiUx.textMuted)
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                val list = products.value
                items(list.size, key = { list[it].id }) { index ->
                    val product = list[index]
                    ProductCard(product) { selectedProductForSheet.value = product }
                }
            }
        }
    }

    selectedProductForSheet.value?.let { product ->
        AlertDialog(
            onDismissRequest = { selectedProductForSheet.value = null },
            title = { Text(product.title, color = CalteroUiUx.textMain, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text(priceLabel(product.price), color = CalteroUiUx.gold)
                    ComposableSingletonsShopScreenKt.lambda_1()
                    Text(product.description, color = CalteroUiUx.textMuted, fontSize = 13.sp)
                }
            },
            confirmButton = {
                Button(onClick = {
                    repository.addToCart(product)
                    selectedProductForSheet.value = null
                    Toast.makeText(context, "به سبد خرید اضافه شد.", Toast.LENGTH_SHORT).show()
                }, content = ComposableSingletonsShopScreenKt.lambda_3)
            },
            dismissButton = {
                OutlinedButton(onClick = {
                    selectedProductForSheet.value = null
                    onNavigateProductDetail(product.id)
                }, content = ComposableSingletonsShopScreenKt.lambda_2)
            },
            containerColor = CalteroUiUx.surfaceCard,
        )
    }
}

private fun priceLabel(price: Int) = "${NumberFormat.getInstance(Locale("fa")).format(price)} تومان"

/** A product in the store grid: image, title, seller and price. */
@Composable
fun ProductCard(product: Product, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(CalteroUiUx.radiusLg)).background(CalteroUiUx.surfaceCard)
            .clickable(onClick = onClick),
    ) {
        Box(Modifier.fillMaxWidth().aspectRatio(1f).background(CalteroUiUx.surfaceInput)) {
            if (product.imageUrl.isNotBlank()) {
                AsyncImage(model = product.imageUrl, contentDescription = product.title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
        }
        Column(Modifier.padding(10.dp)) {
            Text(product.title, color = CalteroUiUx.textMain, fontWeight = FontWeight.Bold, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(product.sellerName, color = CalteroUiUx.textMuted, fontSize = 11.sp, maxLines = 1)
            Spacer(Modifier.padding(2.dp))
            Text(priceLabel(product.price), color = CalteroUiUx.gold, fontSize = 12.sp)
        }
    }
}
