package com.fr.privilege.providers.dao;

import com.fr.privilege.providers.AuthenticationProvider;

/**
 * Authentication by a user table in a database. The server has only the root manager, so there is no such implementation.
 */
public interface DaoAuthenticationProvider extends AuthenticationProvider {
}
