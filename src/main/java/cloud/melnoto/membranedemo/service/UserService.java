/*
 * Service contract for user records, which adds selectById, a single-record lookup by id,
 * alongside the update, insert and list operations.
 */
package cloud.melnoto.membranedemo.service;

import cloud.melnoto.membranedemo.entity.UserEntity;

import java.util.List;

public interface UserService {

    int update(UserEntity userEntity);

    void addUser(UserEntity userEntity);

    UserEntity selectById(Long id);

    List<UserEntity> selectList(UserEntity userEntity);
}
