/*
 * Renders one entry of a lazy conversation list as a tappable card with the title, a preview and a
 * relative update time, plus an action menu. Tapping opens the conversation through the view model
 * and then calls onOpen, while rename and delete go through the MutableState holders that the
 * caller owns.
 */
package com.jaltarel.ai.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltarel.ai.data.ConversationSummary

@Composable
internal fun LazyItemScope.ConversationsItemContent(
    index: Int,
    items: List<ConversationSummary>,
    vm: ChatViewModel,
    onOpen: () -> Unit,
    activeId: State<String?>,
    renameTarget: MutableState<ConversationSummary?>,
    deleteTarget: MutableState<ConversationSummary?>,
) {
    // index must lie within items, or this lookup throws.
    val item = items[index]
    // The click runs vm.openConversation(item.id) first and only then onOpen.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { vm.openConversation(item.id); onOpen() },
        shape = RoundedCornerShape(14.dp),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the leftover row width, so the menu keeps its own
            // size at the end.
            Column(Modifier.weight(1f)) {
                Text(item.displayTitle, color = ThemeColors.Text, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(2.dp))
                // Only an empty preview falls back to the placeholder text; a preview of spaces is
                // still shown as is.
                Text(item.preview.ifEmpty { "محادثة فارغة" }, color = ThemeColors.TextMuted, maxLines = 2, overflow = TextOverflow.Ellipsis, fontSize = 12.sp)
                Spacer(Modifier.height(2.dp))
                Text(relativeDate(item.updatedAt), color = ThemeColors.TextMuted, fontSize = 10.sp)
            }
            // The menu gets the same rename and delete holders that the caller passes for every
            // row.
            ConvActionMenu(item, renameTarget, deleteTarget)
        }
    }
}
