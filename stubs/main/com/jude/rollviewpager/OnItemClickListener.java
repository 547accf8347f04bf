// Stand-in for RollViewPager's page click listener: told which page was tapped.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
