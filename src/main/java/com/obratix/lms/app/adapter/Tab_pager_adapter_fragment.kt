/*
 * Supplies a ViewPager with fragments and tab titles held in two parallel lists; addFragment
 * appends to both, so one index picks a fragment and its title together.
 */
package com.obratix.lms.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class Tab_pager_adapter_fragment : FragmentPagerAdapter {

    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    constructor(manager: FragmentManager) : super(manager)


    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    /**
     * The base FragmentPagerAdapter uses the position as the id and relies on it to find an
     * already-added fragment.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }
}
