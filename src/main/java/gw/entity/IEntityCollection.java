package gw.entity;

import com.elnovio.commons.entity.KeyableBean;

import gw.lang.PublishInGosu;

import java.util.Collection;

// A generic collection holding entities.
@PublishInGosu
public interface IEntityCollection<T extends KeyableBean> extends Collection<T>
{
}
