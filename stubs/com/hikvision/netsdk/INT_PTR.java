// Stand-in for the recorder SDK (no registry serves it): an int out-parameter holder.
package com.hikvision.netsdk;

public class INT_PTR {
}
