/*
 * Reads the claims of a JWT by splitting it on dots, base64-decoding the second segment and
 * parsing that JSON with fastjson; the signature segment is never read.
 */
package com.calnelor.local.base.json;

import com.alibaba.fastjson.JSON;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.impl.DefaultClaims;

import org.springframework.util.Base64Utils;

public class JJwtUtils {

    public static Claims parseClaims(String jwts){
        String[] split = splitClaims(jwts);

        // Index 1 is the payload, so a token with no dot throws ArrayIndexOutOfBoundsException.
        return  decodeClaims(split[1], DefaultClaims.class);
    }


    public static String[] splitClaims(String jwts){
        return jwts.split("\\.");
    }

    public static Claims decodeClaims(String segment,  Class<? extends Claims> aClass) {
        return JSON.parseObject(
                // JWT segments are base64url; mapped to the plain alphabet, both forms decode.
                Base64Utils.decodeFromString(segment.replace('-', '+').replace('_', '/')),
                aClass);
    }

}
