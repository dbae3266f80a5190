/*
 * Maps call kinds to the fixed ints 0 to 4 that id() returns. getInstance reverses the mapping and
 * sends any other number to UNKNOWN, so getInstance(7) and getInstance(-1) both give UNKNOWN.
 */
package com.solrofen.im;

public enum CallType {

	UNKNOWN(0), AUDIO_CALL(1), VIDEO_CALL(2), GAME_CALL(3), GROUP_CALL(4);
	
	private int id;
	
    public int id() {
        return id;
    }
	CallType(int id){
		this.id = id;
	}
	
	public static CallType getInstance(int id) {
        switch (id) {
        case 0:
            return UNKNOWN;
        case 1:
            return AUDIO_CALL;
        case 2:
            return VIDEO_CALL;
        case 3:
            return GAME_CALL;
        case 4:
            return GROUP_CALL;
        default:
            return UNKNOWN;
        }
    }	
}
