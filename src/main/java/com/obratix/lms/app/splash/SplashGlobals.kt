package com.obratix.lms.app.splash

import com.obratix.lms.app.Helper.Common
import com.obratix.lms.app.Helper.UserConfig

// App-wide state; splash.onCreate starts both anew.
var common = Common()
var userConfig = UserConfig()
