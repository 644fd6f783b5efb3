/*
 * Holds the request paths as plain strings. ServerManager.callApi puts the server_url resource in
 * front of each, so api/books becomes that address followed by api/books. Callers reach them
 * through the single instance, as books_frg does with UrlAPIs.instance.books; changing a path here
 * changes every call that uses it.
 */
package com.obratix.lms.app.ServerManager

/**
 * Addresses of the LMS server, relative to the configured server address (string server_url).
 */
class UrlAPIs {
    val login = "api/login"
    val refreshToken = "api/refreshToken"
    val firebaseToken = "api/firebaseToken"
    val logout = "api/logout"
    val forgotPassword = "api/forgotPassword"
    val checkCode = "api/checkCode"
    val resetPassword = "api/resetPassword"
    val changePassword = "api/changePassword"
    val profile = "api/profile"
    val updateProfile = "api/updateProfile"
    val lessons = "api/lessons"
    val homework = "api/homework"
    val quizzes = "api/quizzes"
    val categories = "api/categories"
    val books = "api/books"
    val notificationsList = "api/notifications"
    val chatUsers = "api/chatUsers"
    val chatHistory = "api/chatHistory"
    val sendMessage = "api/sendMessage"
    val unreadCount = "api/unreadCount"
    val schedule = "api/schedule"
    val children = "api/children"
    val virtualClass = "api/virtualClasses"
    val contactUs = "api/contactUs"
    val termsPage = "page/terms"
    val privacyPage = "page/privacy"
    val lessonPage = "page/lesson"

    companion object {
        val instance = UrlAPIs()
    }
}
