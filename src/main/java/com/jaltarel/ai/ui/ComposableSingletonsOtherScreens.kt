/*
 * Holds fixed pieces of UI, icons and text labels, as composable lambdas stored in fields of one
 * object, so each lambda is created once when the object is first used. Screens pass these lambdas
 * into slot parameters such as button content, field labels and dialog titles. There is no state
 * and no required call order. Each lambda draws the same content every time it runs. Lambdas typed
 * with a RowScope receiver fit slots that supply a Row, and the rest fit plain composable slots.
 */
package com.jaltarel.ai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsOtherScreens {
    @JvmField
    val refreshIcon: @Composable () -> Unit =
        @Composable {
            // This icon has a content description, so accessibility services announce it. It keeps
            // the default Material3 icon size of 24dp.
            Icon(Icons.Filled.Refresh, "تحديث")
        }

    /**
     * The RowScope receiver matches content slots such as the Material3 Button's, so this lambda
     * can be passed straight to those slots.
     */
    @JvmField
    val newChatButtonText: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text("محادثة جديدة")
        }

    @JvmField
    val renameIcon: @Composable () -> Unit =
        @Composable {
            // The size of 19.dp overrides the default 24dp, which keeps this icon smaller than
            // refreshIcon. deleteIcon uses the same size so the two icons match.
            Icon(Icons.Filled.Edit, "إعادة تسمية", Modifier.size(19.dp))
        }

    @JvmField
    val deleteIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.Delete, "حذف", Modifier.size(19.dp))
        }

    @JvmField
    val saveButtonText: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text("حفظ")
        }

    @JvmField
    val cancelButtonText: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text("إلغاء")
        }

    @JvmField
    val renameChatText: @Composable () -> Unit =
        @Composable {
            Text("إعادة تسمية المحادثة")
        }

    @JvmField
    val newTitleText: @Composable () -> Unit =
        @Composable {
            Text("العنوان الجديد")
        }

    @JvmField
    val dropDownIcon: @Composable () -> Unit =
        @Composable {
            // The null content description marks this icon as decorative, so accessibility
            // services skip it. The same applies to storeIcon, infoIcon, personIcon, lockIcon and
            // the icon inside signOutButtonContent.
            Icon(
                Icons.Filled.ArrowDropDown,
                null,
            )
        }

    @JvmField
    val retryButtonText: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text("إعادة المحاولة")
        }

    @JvmField
    val startQuestionButtonText: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text("ابدأ سؤال المدرّس")
        }

    @JvmField
    val fullNameText: @Composable () -> Unit =
        @Composable {
            Text("الاسم الكامل")
        }

    @JvmField
    val emailText: @Composable () -> Unit =
        @Composable {
            Text("البريد الإلكتروني")
        }

    @JvmField
    val passwordText: @Composable () -> Unit =
        @Composable {
            Text("كلمة المرور")
        }

    @JvmField
    val signOutButtonContent: @Composable (RowScope.() -> Unit) =
        @Composable {
            // The auto-mirrored variant flips horizontally in right-to-left layouts. Its 18.dp
            // size is smaller than the 19.dp used by the rename and delete icons.
            Icon(Icons.AutoMirrored.Filled.ExitToApp, null, Modifier.size(18.dp))
            // The caller's Row places these three children side by side, so this spacer keeps 8dp
            // between the icon and the label.
            Spacer(Modifier.width(8.dp))
            Text("تسجيل الخروج")
        }

    @JvmField
    val jaltarelSoftwareText: @Composable () -> Unit =
        @Composable {
            Text("برمجيات مثال")
        }

    @JvmField
    val familyAppsText: @Composable () -> Unit =
        @Composable {
            Text("كل تطبيقات عائلة مثال في مكان واحد")
        }

    @JvmField
    val storeIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Filled.Store,
                null,
            )
        }

    @JvmField
    val officialSiteText: @Composable () -> Unit =
        @Composable {
            Text("الموقع الرسمي")
        }

    @JvmField
    val websiteText: @Composable () -> Unit =
        @Composable {
            // This is plain Text with nothing attached that makes it clickable here.
            Text("app-ai.example")
        }

    @JvmField
    val infoIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Filled.Info,
                null,
            )
        }

    @JvmField
    val contactUsText: @Composable () -> Unit =
        @Composable {
            Text("تواصل معنا")
        }

    @JvmField
    val contactDetailsText: @Composable () -> Unit =
        @Composable {
            // This lambda shows a single fixed string, so changing the contact line means editing
            // this literal.
            Text("01000000000 / 01000000001 — contact@mail.example")
        }

    @JvmField
    val personIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Filled.Person,
                null,
            )
        }

    @JvmField
    val privacyTermsText: @Composable () -> Unit =
        @Composable {
            Text("الخصوصية والشروط")
        }

    @JvmField
    val privacyPolicyText: @Composable () -> Unit =
        @Composable {
            Text("سياسة الخصوصية وشروط الاستخدام")
        }

    @JvmField
    val lockIcon: @Composable () -> Unit =
        @Composable {
            // lockIcon is the last decorative icon in the object and follows the same pattern as
            // the others, with no description and the default size.
            Icon(
                Icons.Filled.Lock,
                null,
            )
        }
}
