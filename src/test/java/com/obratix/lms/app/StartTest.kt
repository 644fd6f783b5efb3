package com.obratix.lms.app

import com.obratix.lms.app.login.login
import org.junit.Test

class StartTest : AppTest() {
    @Test fun splashOpensLoginWhenSignedOut() {
        assertFront(login::class.java, afterSplash())
    }
}
