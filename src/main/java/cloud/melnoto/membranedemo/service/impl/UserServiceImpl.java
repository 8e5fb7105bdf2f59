/*
 * Spring service that passes update, insert and list calls unchanged to the injected UserMapper,
 * and builds the single-record lookup by id on top of the list query.
 */
package cloud.melnoto.membranedemo.service.impl;

import cloud.melnoto.membranedemo.entity.UserEntity;
import cloud.melnoto.membranedemo.mapper.UserMapper;
import cloud.melnoto.membranedemo.service.UserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    @Autowired
    private UserMapper userMapper;

    @Override
    public int update(UserEntity userEntity){
        return userMapper.update(userEntity);
    }

    @Override
    public void addUser(UserEntity userEntity){
        userMapper.addUser(userEntity);
    }

    @Override
    public UserEntity selectById(Long id){
        // Calls selectList with an entity holding only the id, so the lookup reuses the list
        // query's filtering.
        UserEntity userEntity = new UserEntity();
        userEntity.setId(id);
        List<UserEntity> userEntities=userMapper.selectList(userEntity);
        // If several rows match, only the first is returned; if none match, the method returns
        // null rather than throwing.
        if(userEntities.size()>0){
            return userEntities.get(0);
        }else {
            return null;
        }
    }

    @Override
    public List<UserEntity> selectList(UserEntity userEntity){
        return userMapper.selectList(userEntity);
    }
}
