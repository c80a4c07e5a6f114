package com.jaltarel.ai

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class TeacherTest : AppTest() {
    @Test
    fun teacherQuestionSendsGradeAndSubjectAndShowsTheCitationUntilTheDailyLimit() {
        chooseGradeAndStart("المرحلة الابتدائية", "الصف الرابع الابتدائي", "الرياضيات")
        send("ما هي الكسور")
        awaitReply("ما هي الكسور")
        // The citation names the chosen grade and subject, so both reached the backend.
        waitFor("كتاب الرياضيات — الصف الرابع الابتدائي — الرياضيات", substring = true)
        waitFor("عام 9/10 · مدرس 1/2")
        send("ما هو الجمع")
        awaitReply("ما هو الجمع")
        send("ما هو الطرح")
        waitFor("انتهت أسئلة وضع المدرّس المتاحة لك اليوم، عُد غدًا")
    }

    @Test
    fun teacherModeWithoutAGradeAsksForTheGradeFirst() {
        waitFor("عام 10/10 · مدرس 2/2")
        teacherChip().performClick()
        send("ما هي الكسور")
        waitFor("اختر الصف الدراسي أولًا", substring = true)
        ui.onNodeWithText("١-٢-٣ اضغط لتحديد الفصل والمادة").performClick()
        waitFor("المرحلة: اختر")
    }
}

class CatalogRetryTest : AppTest() {
    override fun beforeStart() = backend.stop()

    @Test
    fun aCatalogThatFailedLoadsOnRetry() {
        tab("المدرّس")
        waitFor("تعذّر تحميل المراحل والمواد الدراسية")
        restartBackend()
        ui.onNodeWithText("إعادة المحاولة").performClick()
        waitFor("المرحلة: اختر")
    }
}
