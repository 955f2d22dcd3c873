package com.garsadex.sandbox.business.basic;

import com.garsadex.sandbox.common.BaseBusiness;

public class BasicBusiness extends BaseBusiness {

  public static final BasicBusiness instance = new BasicBusiness();

  public static BasicBusiness getInstance() {
    return instance;
  }

  @Override
  public void initBusiness() {
  }

}
