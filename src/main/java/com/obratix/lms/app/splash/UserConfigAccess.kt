package com.obratix.lms.app.splash

import com.obratix.lms.app.Helper.UserConfig

@JvmName("currentUserConfig")
fun getUserConfig(): UserConfig = userConfig
