package ilib.server.persistence.service;

import ilib.server.persistence.entity.User;
import ilib.server.persistence.repository.UserRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.service.spi.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service
@Qualifier("UserService")
public class UserService {
	
	private static final Logger log = LogManager.getLogger(UserService.class);
	
	private final UserRepository repository; // initialized via constructor injection
	
	@Autowired
	public UserService(UserRepository repository) {
		this.repository = repository;
	}
	
	public void deleteUser(Long id) throws ServiceException {
		log.debug("deleteUser() called in userservice: ID = " + id);
		if (id == null)
			throw new IllegalArgumentException("id");
		try {
			repository.deleteById(id);
		} catch (DataAccessException ex) {
			log.error("error deleting user with id: " + id, ex);
			throw new ServiceException("An unexpected error occurred deleting user with id: " + id, ex);
		}		
	}

	public List<User> findAll() throws ServiceException {
		log.trace("findAll() called in userservice.");
		
		List<User> users = null;
		
		try {
			users = repository.findAll();
		} catch (DataAccessException ex) {
			log.error("error while retrieving users", ex);
			throw new ServiceException("An unexpected error occurred while retrieving all users.", ex);
		}		
		
		log.debug("users retrieved: " + users.stream().map(Object::toString).collect(Collectors.joining(", ")));
		
		return users;
	}
	
	/**
	 * Returns a User instance with the data from the database row with the specified name, or null if 
	 * no user with the specified name exists.
	 * 
	 * @throws ServiceException	if an unexpected exception occurs while retrieving the user with the specified name from the database
	 */
	public User findByName(String name) throws ServiceException {
		log.debug("findByName() called in userservice: name = " + name);
		if (name == null)
			throw new IllegalArgumentException("name");
		
		User user = null;
		try {
			user = repository.findByName(name);
		} catch (DataAccessException ex) {
			log.error("error retrieving user with name " + name, ex);
			throw new ServiceException("An unexpected error occurred retrieving user with id '" + name + "'.", ex);
		}
		if (user != null)
			log.debug("user retrieved: " + user);
		else
			log.debug("No user with name '" + name + "' found!");
		
		return user;
	}
	
	/**
	 * Returns a User instance with the data from the database row with the specified id, or null if 
	 * no user with the specified id exists.
	 * 
	 * @throws ServiceException	if an unexpected exception occurs while retrieving the user with the specified id from the database
	 */
	public User findByID(Long id) throws ServiceException {
		log.debug("findByID() called in userservice: id = " + id);
		if (id == null)
			throw new IllegalArgumentException("id");

		User user = null;
		
		try {
			user = repository.findById(id).orElse(null);
		} catch (DataAccessException ex) {
			log.error("error retrieving user with id " + id, ex);
			throw new ServiceException("An unexpected error occurred retrieving user with id '" + id + "'.", ex);
		}
		if (user != null)
			log.debug("user retrieved: " + user);
		else
			log.debug("No user with id '" + id + "' found!");
		
		return user;
	}

	public User saveUser(User user) throws ServiceException {
		log.debug("saveUser() called in userservice: User = " + user);
		
		User saved;
		
		try {
			saved = repository.save(user);
		} catch (DataAccessException ex) {
			log.error("error saving user " + user, ex);
			throw new ServiceException("An unexpected error occurred saving user " + user, ex);
		}
		
		log.debug("User saved: " + saved);
		
		return saved;
	}
}
