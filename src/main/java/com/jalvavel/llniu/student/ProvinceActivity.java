/*
 * Reuses the province list but continues to CityActivity and uses 272 as the done code.
 */
package com.jalvavel.llniu.student;

/**
 * 上课地址选择第一步：省 → CityActivity（市）→ DistrictActivity（区），省市区存好后交回地址界面
 */
public class ProvinceActivity extends GetPActivity {

    public ProvinceActivity() {
        super(CityActivity.class, 272);
    }
}
