package com.obratix.lms.app.Helper

/**
 * The signed-in user's record from the server; the logout request sends these fields back.
 */
class UserModel(
    var specialty: SpecialtyModel = SpecialtyModel(),
    var telecodePhone: String = "",
    var phone: String = "",
    var countryCode: String = ""
)

class SpecialtyModel(var id: Int = 0)
