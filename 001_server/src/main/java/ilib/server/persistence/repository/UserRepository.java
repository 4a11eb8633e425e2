/*
 * Spring Data JPA CRUD for User keyed by Long, with a lookup by name.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.User;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for the {@link User} entities.
 *
 */
@Repository
public interface UserRepository extends JpaRepository<User, Long> {

    /**
     * Exact match on name; returns null when no user has it.
     */
    public User findByName(final String name);

}
