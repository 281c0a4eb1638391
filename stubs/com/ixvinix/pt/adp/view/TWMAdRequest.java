// Stand-in for the TWM ad SDK's ad request (com.ixvinix.pt.adp.view.TWMAdRequest, not published):
// only its error-code type, which AdListener names. No request is ever made, so no code is defined.
package com.ixvinix.pt.adp.view;

public class TWMAdRequest {

    public enum ErrorCode {
    }
}
