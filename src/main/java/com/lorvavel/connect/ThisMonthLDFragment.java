package com.lorvavel.connect;

import com.utils.Constants;

/**
 * The lucky draws that end this month.
 */
public class ThisMonthLDFragment extends AllLDFragment {

    @Override
    protected String getFilter() {
        return Constants.FILTER_MONTH;
    }
}
