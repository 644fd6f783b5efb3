/*
 * Serializable holder for the fields of one virtual-class entry. Every field has a default, so an
 * instance can be built with no arguments.
 */
package com.obratix.lms.app.virtual_class

import java.io.Serializable

/**
 * Numeric fields default to -1 and text fields to an empty string, except type, which defaults to
 * "item".
 */
class virtualResponseModel (var category: String = "",
                            var category_id: Int = -1,
                            var created_at: String = "",
                            var date: String ="",
                            var end_time: String = "",
                            var fullname: String = "",
                            var id: Int = -1,
                            var is_live: Int = -1,
                            var level_id: Int = -1,
                            var ltitle: String = "",
                            var presenter_url: String = "",
                            var start_time: String  = "",
                            var teacher_id: Int = -1,
                            var time_left: String = "",
                            var title: String = "",
                            var url: String = "",
                            var type: String = "item",
                            var meeting_no : String = "") : Serializable
