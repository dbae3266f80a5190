package com.solrofen.im;

import java.io.Serializable;

/**
 * Element type of the group list in UserListener.contactsGetSuccess.
 */
public class GroupInfo implements Serializable {
}
