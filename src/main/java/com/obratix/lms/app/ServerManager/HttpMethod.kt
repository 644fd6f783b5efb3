/*
 * The two request methods; each name is sent as the HTTP method string.
 */
package com.obratix.lms.app.ServerManager

enum class HttpMethod { GET, POST }
