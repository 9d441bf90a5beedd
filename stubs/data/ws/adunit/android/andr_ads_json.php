{"format_daily_views":10,"ads":[
 {"uid":1001,"ad_format":9,"icon_url":"http://adunit.example/img/icon_1001.png","screenshot_url":"http://adunit.example/img/screenshot_1001.png","campaign_views":5,"app_daily_views":3,
  "app":{"id":501,"title":"Star Runner Deluxe","category":"Games","tagline":"Run, jump and collect stars across twelve worlds","price":"0","package":"com.example.starrunner","rating":"4.4","average_user_rating":"4.6"}},
 {"uid":1002,"ad_format":9,"icon_url":"http://adunit.example/img/icon_1002.png","screenshot_url":"http://adunit.example/img/screenshot_1002.png","campaign_views":0,"app_daily_views":2,
  "app":{"id":502,"title":"Tune Mixer","category":"Music & Audio","tagline":"Mix your favourite songs","price":"1.99","package":"com.example.tunemixer","rating":"4.1"}},
 {"uid":1003,"ad_format":4,"icon_url":"http://adunit.example/img/icon_1002.png","app":{"id":503,"title":"Other format","package":"com.example.other"}}
]}
