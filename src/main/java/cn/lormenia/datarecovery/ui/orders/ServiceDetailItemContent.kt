package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import cn.lormenia.datarecovery.ui.theme.SystemBackground

import coil.compose.AsyncImage

/**
 * Lazy-list item renderer over image URLs; the index passed in must lie within items.
 */
class ServiceDetailItemContent(
  private val items: List<String>,
)
{
  // Renders one service image thumbnail of the lazy list.
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int
  )
  {
    // The URL is normalized before loading, so upload paths resolve against the asset host.
    val url: String = items[index]
    // Fixed 60dp rounded tile; Crop fills it whatever the image's aspect ratio.
    AsyncImage(
            model = normalizeOrderImageUrl(url),
            contentDescription = null,
            modifier = Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(SystemBackground),
            contentScale = ContentScale.Crop
    )
  }
}
