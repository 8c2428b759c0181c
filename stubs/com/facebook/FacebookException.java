// Stand-in for the Facebook SDK's sign-in (com.facebook, com.facebook.login), which Maven Central
// does not serve. The sign-in screen and the Graph server are not rebuilt.
package com.facebook;

public class FacebookException extends RuntimeException {
}
