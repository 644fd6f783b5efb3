package com.obratix.lms.app.Helper

/**
 * The signed-in account as the screens use it; userid is the numeric id as text.
 */
class UserConfig(
    var auth_token: String = "",
    var utype: String = "",
    var fullname: String = "",
    var avatar: String = "",
    var userid: String = "0"
)
