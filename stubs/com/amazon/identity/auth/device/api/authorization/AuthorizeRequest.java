/*
 * The builder gathers the scopes, and each built request takes its own copy of the list, so later
 * addScopes calls leave that request unchanged.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Login with Amazon's AuthorizeRequest: the scopes an interactive authorize asks for,
 * and the RequestContext that gets its result.
 */
public class AuthorizeRequest {
    private final RequestContext requestContext;
    private final List<Scope> scopes;

    private AuthorizeRequest(RequestContext requestContext, List<Scope> scopes) {
        this.requestContext = requestContext;
        this.scopes = scopes;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public static class Builder {
        private final RequestContext requestContext;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(RequestContext requestContext) {
            this.requestContext = requestContext;
        }

        public Builder addScopes(Scope... scopes) {
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(requestContext, new ArrayList<>(scopes));
        }
    }
}
