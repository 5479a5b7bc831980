/*
 * Names time spans to step back from today; DateUtils.getByPeriod subtracts the Period from the
 * current date.
 */
package kd.tsc.tsrbd.common.enums;

import java.time.Period;

/**
 * 时间段：从今天往前
 */
public enum DatePeriodEnum {

    PAST_ONE_MONTH(Period.ofMonths(1));

    private final Period period;

    DatePeriodEnum(Period period) {
        this.period = period;
    }

    public Period getPeriod() {
        return period;
    }
}
