package com.obratix.lms.app.Base

import androidx.fragment.app.Fragment

/**
 * Common parent of the main screen's tab fragments.
 */
open class baseFragment : Fragment()
