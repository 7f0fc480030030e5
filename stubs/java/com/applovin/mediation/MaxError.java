// Stand-in for AppLovin MAX's error, part of the MAX SDK stand-in.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
