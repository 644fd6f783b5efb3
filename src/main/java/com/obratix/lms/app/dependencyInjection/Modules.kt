package com.obratix.lms.app.dependencyInjection

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.obratix.lms.app.Lessons.LessonPresenter
import com.obratix.lms.app.Notifications.NotificationPresenter
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.Locale

@Suppress("DEPRECATION")
val preferencesModule = module {
    single { PreferenceManager.getDefaultSharedPreferences(androidContext()) }
}

// The saved UI language, "ar" until the language screen changes it.
val localeHelperModule = module {
    factory { Locale(get<SharedPreferences>().getString("appLanguage", "ar")!!) }
}

// The LMS server's address is the string resource server_url.
val networkModule = module {
    single(named("serverUrl")) { androidContext().getString(R.string.server_url) }
    single { serverManager }
    single { UrlAPIs.instance }
}

// The presenters stand in for view models; each screen makes its own with its context.
val viewModelModule = module {
    factory { LessonPresenter(androidContext()) }
    factory { NotificationPresenter(androidContext()) }
}
