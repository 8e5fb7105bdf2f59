/*
 * Declares the user persistence calls: a filtered list query, an update returning an int, and an
 * insert.
 */
package cloud.melnoto.membranedemo.mapper;

import cloud.melnoto.membranedemo.entity.UserEntity;

import java.util.List;

public interface UserMapper {
    List<UserEntity> selectList(UserEntity userEntity);

    int update(UserEntity userEntity);

    void addUser(UserEntity userEntity);
}
