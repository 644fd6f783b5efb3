/*
 * Reuses the terms_and_condition screen, overriding only the page it loads and its title.
 */
package com.obratix.lms.app.privacy

import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs

class Privacy : terms_and_condition() {
    override val page = UrlAPIs.instance.privacyPage
    override val pageTitle = R.string.privacy
}
