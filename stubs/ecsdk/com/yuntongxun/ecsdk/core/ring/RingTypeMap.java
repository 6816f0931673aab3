// Stand-in for the Yuntongxun IM/VoIP SDK class core.ring.RingTypeMap (the real SDK is not served): maps a
// ring type (index ringType - 1) to the sound RingPlayer picks and the enable flag it checks:
// 1 incoming, 2 outgoing, 3 busy/disconnect, 4 play end (hang-up).
package com.yuntongxun.ecsdk.core.ring;

final class RingTypeMap {
    static final int[] ringTypeCases = new int[RingPlayer.RingType.copyValues().length];

    static {
        ringTypeCases[RingPlayer.RingType.PLAY_ONCE - 1] = 1;
        ringTypeCases[RingPlayer.RingType.PLAY_LOOP - 1] = 2;
        ringTypeCases[RingPlayer.RingType.PLAY_STOP - 1] = 3;
        ringTypeCases[RingPlayer.RingType.PLAY_DELAYED - 1] = 4;
    }

    private RingTypeMap() {
    }
}
