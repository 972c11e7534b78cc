/*
 * Integer resource ids kept as named constants so that SoundPlayer.getResourceIdWithSuffix can
 * look them up by field name through reflection. That lookup joins an alarm type, a volume number
 * and a suffix into the name. Renaming or removing a field makes that name resolve to -1.
 */
package com.elvator.clock;

public final class ClockResourceIds {
    /**
     * The private constructor prevents instances; only the static constants are used.
     */
    private ClockResourceIds(){}

    public static final int	clockreport	= 0x7f0d0005;

    public static final int	clockreport1	= 0x7f0d0006;

    public static final int	clockreport10	= 0x7f0d0007;

    public static final int	clockreport2	= 0x7f0d0008;

    public static final int	clockreport3	= 0x7f0d0009;

    public static final int	clockreport4	= 0x7f0d000a;

    public static final int	clockreport5	= 0x7f0d000b;

    public static final int	clockreport6	= 0x7f0d000c;

    public static final int	clockreport7	= 0x7f0d000d;

    public static final int	clockreport8	= 0x7f0d000e;

    public static final int	clockreport9	= 0x7f0d000f;

    public static final int	dmclock_helps	= 0x7f0d0010;

    public static final int	fallbackring	= 0x7f0d0019;

    public static final int	gestures	= 0x7f0d001b;

    public static final int	revert	= 0x7f0d003c;

    public static final int	revertend	= 0x7f0d003d;

    public static final int	timeschedule	= 0x7f0d005e;
}
