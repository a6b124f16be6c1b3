// Stands in for the scribe library's org.scribe.model.Verb (scribe 1.3.7 is not used: its OAuthRequest
// lacks the proxy constructor the app calls, see OAuthRequest). Only the verbs the app uses.
package org.scribe.model;

/**
 * HTTP 方法
 */
public enum Verb {
    GET,
    POST
}
