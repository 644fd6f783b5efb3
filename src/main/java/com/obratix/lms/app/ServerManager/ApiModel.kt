package com.obratix.lms.app.ServerManager

/**
 * The envelope of every server answer: {"status": ..., "message": ..., "data": ...}.
 */
class ApiModel(var status: Boolean = false, var message: String = "")
