package cn.lormenia.datarecovery.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import cn.lormenia.datarecovery.R

private val TabBarHeight = 50.dp
private val CenterServiceOuterSize = 60.dp
private val CenterServiceInnerSize = 50.dp
private val CenterServiceOffsetY = (-20).dp
private val IosCenterServiceGradient = Brush.radialGradient(
    colors = listOf(
        Color(0xFF99BBFF),
        Color(0xFF4886FF)
    )
)
/**
 * The side tabs use indices 0, 1, 3 and 4, and index 2 belongs to the centre service button. While
 * 2 is selected, no side tab shows as selected.
 */
private val LeftTabs = listOf(
    TabItem(0, "首页", R.drawable.ic_tab_home),
    TabItem(1, "订单", R.drawable.ic_tab_orders)
)
private val RightTabs = listOf(
    TabItem(3, "帮助", R.drawable.ic_tab_help),
    TabItem(4, "我的", R.drawable.ic_tab_profile)
)

@Composable
private fun CustomTabBar(
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The background comes before navigationBarsPadding, so the white fill also covers the
    // navigation bar inset.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .navigationBarsPadding()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(TabBarHeight),
            contentAlignment = Alignment.TopCenter
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Each side tab has weight 1f, so the four tabs split evenly whatever width is
                // left after the 72dp spacer and the 24dp of padding.
                LeftTabs.forEach { item ->
                    TabButton(
                        item = item,
                        selected = selectedTab == item.index,
                        onClick = { onTabSelected(item.index) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Leaves room for the raised centre service button
                Spacer(modifier = Modifier.width(72.dp))
                RightTabs.forEach { item ->
                    TabButton(
                        item = item,
                        selected = selectedTab == item.index,
                        onClick = { onTabSelected(item.index) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // Offset moves only the drawing, not the layout, so this 60dp button spans from -20dp
            // to 40dp and rises 20dp above the 50dp bar without making the bar taller.
            Box(
                modifier = Modifier
                    .offset(y = CenterServiceOffsetY)
                    .size(CenterServiceOuterSize)
                    .semantics {
                        // The label and the click handler sit on the whole 60dp box. The icon has
                        // no description, so it is announced only once, and taps on the 5dp ring
                        // outside the inner circle still count.
                        contentDescription = "服务页"
                    }
                    .clickable { onTabSelected(2) },
                contentAlignment = Alignment.Center
            ) {
                // The shadow is applied before the background and uses the same CircleShape, so it
                // is drawn under the circle.
                Box(
                    modifier = Modifier
                        .size(CenterServiceInnerSize)
                        .shadow(
                            elevation = 4.dp,
                            shape = CircleShape,
                            ambientColor = Color.Black.copy(alpha = 0.1f),
                            spotColor = Color.Black.copy(alpha = 0.1f)
                        )
                        .background(
                            brush = IosCenterServiceGradient,
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_tab_service),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}
